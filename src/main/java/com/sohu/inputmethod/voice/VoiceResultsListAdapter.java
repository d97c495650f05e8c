/*
 * Shows voice-recognition candidate strings in a list and commits the one the user taps to the
 * current input field. addItems fills the list; getView binds each row and registers this adapter
 * as the row's click listener; onClick commits the text, logs the choice and clears the list.
 * Every commit or discard is logged as one numbered line in the static logBuffer, which
 * writeSPToTxt writes to a file and then resets. Text size comes from the KeyboardManager this
 * adapter observes.
 */
package com.sohu.inputmethod.voice;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIME.COLLECT_TYPE;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.util.FileOperator;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.Deflater;

import unnamed.KeyStyle;
import unnamed.TextStyle;
import unnamed.VoiceTextFilenameFilter;
import unnamed.NonZipFileFilter;

public class VoiceResultsListAdapter extends BaseAdapter implements View.OnClickListener, Observer
{
	private LayoutInflater inflater ;
	private List items ;
	private Context context ;
	private TextStyle sizeConfig ;
	private InputMethodService inputService ;
	private boolean collectEnabled ;
	private String speechId;
	/**
	 * Shared by every instance; collectLog appends one line per logged event, and writeSPToTxt
	 * empties it.
	 */
	public static StringBuilder logBuffer = new StringBuilder() ;
	/**
	 * Number written as "[n]" at the start of each log line; it is reset to 0 together with
	 * logBuffer.
	 */
	public static int logIndex = 0 ;
	private SogouIME ime ;
	/**
	 * Static, so the scene mode set on one instance selects the candidate style in update for
	 * every instance.
	 */
	private static int sceneMode ;
	/**
	 * Set by onClick and read by clearItems, so a list cleared after a tap is not also logged as
	 * discarded; reset on every clear.
	 */
	private boolean itemClicked = false ;
	
	public VoiceResultsListAdapter(Context context ,InputMethodService service)
	{
		this.context = context ;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		items = new ArrayList() ;
		inputService = service ;
	}
	
	private void applyConfig(KeyStyle config)
	{
		// A null config keeps the previous sizeConfig, so the text size stays unchanged.
		if (config != null)
		{
			sizeConfig = config.getTextStyle() ;
		}
	}
	
	/**
	 * 清空语音识别的raw文件目录，返回是否成功。
	 */
	public static boolean clearVoiceRawDirectory()
	{
		File root = new File(Environment.voiceDirPath);
		NonZipFileFilter fileFilter = new NonZipFileFilter();
		return FileOperator.clearDir(root, fileFilter);
	}
	
	/**
	 * 将语音识别的目录转换为zip文件。
	 */
	public static boolean makeVoiceRawDirectoryToZip()
	{
		// Returns true only if makeDirectoryToZip returns without throwing; I/O errors are printed
		// and give false.
		boolean isSuccess = false;
		try 
		{
			ZipUtil.makeDirectoryToZip(new File(Environment.voiceDirPath), 
				new File(Environment.voiceDictZipPath), 
				null, Deflater.BEST_COMPRESSION, 
				new VoiceTextFilenameFilter());
			isSuccess = true;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public static void writeSPToTxt()
	{
		try
		{
			File txt = new File(Environment.voiceTxtPath) ;
			// Anything already at voiceTxtPath, whether a file or a directory, is removed so the
			// buffer is written to a fresh file.
			if (txt.exists())
			{
				if (txt.isDirectory())
					FileOperator.deleteDir(txt) ;
				else txt.delete() ;
			}
			txt.createNewFile() ;
			FileWriter fw = new FileWriter(txt,true) ;
			fw.append(logBuffer.toString()) ;
			fw.flush() ;
			fw.close() ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
		}
		// The buffer and the counter are reset even if the write threw, so the buffered entries
		// are dropped in that case.
		logBuffer.setLength(0) ;
		logIndex = 0 ;
	}
	
	public void clearItems()
	{
		// A discard is logged only if the list had items and none was tapped.
		if (!itemClicked && items.size()>0)
		{
			//Adapter已清空的情况下，用户未点击任何候选项，则视为分词全部取消。
			collectDiscard() ;
		}
		items.clear() ;
		notifyDataSetChanged() ;
		itemClicked = false ;
	}
	
	public void setSceneMode(int sceneMode)
	{
		VoiceResultsListAdapter.sceneMode = sceneMode ;
	}
	
	/**
	 * Only SP produces output; params must be an Integer code followed by two Strings. For
	 * example, logIndex 3, code -2, id "a" and items "x|||y" append "[3]sp:-2 a x|||y " followed
	 * by the current package name and a newline. Code -1 marks a commit without a position, -2 a
	 * discard, and any other value is the tapped position.
	 */
	public void collectLog(COLLECT_TYPE type, Object... params)
	{
		StringBuilder sb = new StringBuilder() ;
		sb.append("[").append(logIndex).append("]") ;
		switch (type)
		{
		case SP:
			sb.append("sp:" + (Integer)params[0] + " " + (String) params[1]+" "+ (String) params[2]+" "+SogouIME.currentAppPackage+"\n") ;
			logIndex++ ;
			logBuffer.append(sb.toString());
			sb.setLength(0) ;
			break ;
		default:
			break ;
		}
	}
	
	public void setIme(SogouIME ime)
	{
		this.ime = ime ;
	}
	
	public void commitCandidate(String item, InputConnection conn,Object... param)
	{
		// Whitespace-only text or a missing connection commits nothing and logs nothing.
		if (conn == null || item.trim().length() <= 0)
			return ;
		if (collectEnabled)
		{
			if (param.length==0){
				collectLog(COLLECT_TYPE.SP, -1, speechId, joinItems()) ;
			}else{
				collectLog(COLLECT_TYPE.SP, param[0],param[1],joinItems()) ;
			}
			
		}
		// A second log, independent of collectEnabled, goes to the IME instance when the IME has
		// collection enabled, so one commit can be logged twice. The service must be a SogouIME or
		// this cast fails.
		SogouIME ime = (SogouIME)inputService ;
		if (ime.isCollectEnabled())
		{
			
			if (param.length==0){
				SogouIME.instance.collectLog(COLLECT_TYPE.SP, -1, speechId, joinItems()) ;
			}else{
				SogouIME.instance.collectLog(COLLECT_TYPE.SP, param[0],param[1],joinItems()) ;
			}
		}
		conn.beginBatchEdit() ;
		// A newCursorPosition of 1 leaves the cursor after the committed text.
		conn.commitText(item, 1) ;
		conn.endBatchEdit() ;
		UpgradeDictionary.StatisticsData.getInstance(context.getApplicationContext()).voiceWordCount += item.length() ;
	}
	
	public void setSpeechInfo(String id, boolean isCollectEnabled)
	{
		this.speechId = id;
		this.collectEnabled = isCollectEnabled  ;
	}
	
	public void addItems(List list)
	{
		items.addAll(list) ;
		notifyDataSetChanged() ;
	}
	
	public void collectCommit()
	{
		collectLog(COLLECT_TYPE.SP, -1, speechId, joinItems()) ;
	}
	
	public void collectDiscard()
	{
		collectLog(COLLECT_TYPE.SP, -2, speechId, joinItems()) ;
	}
	
	/**
	 * Joins all items with "|||", for example ["ab","cd"] gives "ab|||cd"; an empty list gives
	 * "_".
	 */
	public String joinItems()
	{
		StringBuilder results = new StringBuilder() ;
		if (items!=null &&  items.size()>0)
		{
			for (int i = 0 ;i < items.size() ;i++)
			{
				results.append((String)items.get(i)) ;
				if (i != items.size()-1)
					results.append("|||");
			}
		}
		else 
		{
			results.append("_") ;
		}
		return results.toString() ;
	}
	
	@Override
	public int getCount() 
	{
		return items.size() ;
	}

	@Override
	public Object getItem(int position) 
	{
		Object o = null ;
		// An out-of-range position gives null, which onClick treats as nothing to commit.
		if (position < items.size() && position >= 0)
			o = items.get(position) ;
		return o ;
	}

	@Override
	public long getItemId(int position) 
	{
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
		{
			// Only newly inflated rows get the minimum height; recycled rows keep theirs.
			convertView = inflater.inflate(R.layout.voice_cands_item, null) ;
			convertView.setMinimumHeight(Environment.fractionVerticalBase / 10);
		}
		
		TextView itemText = (TextView)convertView.findViewById(R.id.voice_cands_item_textview) ;
		String text = (String)items.get(position) ;
		itemText.setText(text) ;
		if (sizeConfig != null)
			itemText.setTextSize(sizeConfig.textSize / Environment.fractionBaseDensity);
		// The position is stored as the tag so onClick can find the item.
		convertView.setTag(position) ;
		convertView.setOnClickListener(this) ;
		return convertView ;
	}

	@Override
	public void onClick(View v) 
	{
		 int position = (Integer) v.getTag() ;	
		 itemClicked = true ;
		 String item = (String)getItem(position) ;
		 if (item != null)
		 {
			if (inputService != null && inputService.getCurrentInputConnection() != null)
			{
				// 直接commit候选项，不返回任何键码。
				commitCandidate(item , inputService.getCurrentInputConnection(),position,speechId) ;
			}
			clearItems() ;
			// setIme must have been called before any click arrives here.
			ime.dismissAlertDialog() ;
		 }
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		if (observable instanceof KeyboardManager)
		{
			applyConfig(((KeyboardManager)observable).getCandidateWord(sceneMode)) ;
		}
	}
}
