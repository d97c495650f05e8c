/*
 * Drives a voice-recording panel: it records 16 kHz mono 16-bit PCM from the microphone, shows a
 * volume meter while recording, then a CD-style progress image while the clip is compressed and
 * uploaded, and retry and re-record buttons on failure. One int, state (-1 idle, 0 recording, 1
 * uploading, 2 done, 3 failed, 4 compressing), picks the views refreshViews shows and the text
 * updateButtonState puts on the button. The record thread, handler and click listeners are
 * separate classes that read and write the private fields through the static accessors near the
 * end. The static failInfo, uploadingInfo and uploadRequest outlive any single instance, so the
 * constructor can restore a failed or running upload.
 */
package com.sohu.inputmethod.multimedia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.internet.NotifyProgressService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioRecordThread;
import unnamed.AudioSendCancelListener;
import unnamed.AudioSendClickListener;
import unnamed.AudioSendHandler;
import unnamed.AudioSendResetListener;
import unnamed.AudioSendSendListener;
import unnamed.MediaUploadTask;

/* *
 * <p>显示录音时的界面</p>
 * <p>
 * 按钮上部分显示的内容分为以下几种情况：
 * 	正在录音：显示音量大小
 *  正在上传：显示CD机和上传进度，可以点击取消本次上传
 *	上传失败：显示重试和重新录音的按钮
 *  
 */
public class AudioSendView implements MultiMediaSelecter$UploadListener {
	
	/**
	 * Set to the new view as the last step of the constructor and cleared in cancelUpload.
	 */
	public static AudioSendView instance;
	
	/**
	 * 录音按钮的回调接口
	 */
	private View.OnClickListener deCodeListener;
	
	/** 携带当前上传的信息，保证在退出输入法的过程中可以恢复上传的状态*/
	private static Bundle failInfo = null;
	/**
	 * setFailInfo and setUploadingInfo each clear the other bundle, and the constructor checks
	 * failInfo first when both are set.
	 */
	public static Bundle uploadingInfo = null;
	/**
	 * Static, so onStop and cancelRequest can reach the running request even after the view that
	 * started it is gone.
	 */
	private static Request uploadRequest = null;
	
	private Fragment		fragment;
	private View			rootView;
	private Activity		activity;

	/** 录音界面的构成 */
	private LinearLayout voiceButton;		// 最下边用于控制开始录音/结束录音的按钮
	private LinearLayout background;		// 用于取消上传的背景
	private LinearLayout uploadInfoLayout;	// 上传信息的显示区域
	
	private LinearLayout uploadPercent;		// 上部显示的进度
	private LinearLayout failButtons;		// 上传失败显示的2个按钮（重试和重新录音）
	private LinearLayout uploadFail;		// 上传失败时的显示
	private TextView residentTip;			// 固定显示的提示信息
	private ImageView startRecordIcon;		// 开始录音的麦的图标，录音时变更为停止录音
	private ImageView stopRecordIcon;
	private ImageView roundCorner;			// 覆盖在CD机上的圆角图片
	private ImageView voiceImage;			// 未录音时显示的MIC图标
	private ImageView powerImage; 			// 录音时显示的音量大小图标
	private ProgressImageView cdImage; 		// 进度条CD机
	private TextView voiceButtonText;		// 按钮上显示的文字
	private TextView uploadPercentText;		// 显示当前的上传进度
	private Button retryButton;				// 上传失败的重试按钮
	private Button tryNewButton;			// 上传失败的重新录音按钮
	
	/** 录音音频的属性 */
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;	// 每个采样点的比特数
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;	// 单声道
	private int bufferSize;				// 录音的缓冲区大小
	/**
	 * Index of the meter image now shown; updatePowerLevel swaps the drawable only when a new
	 * level differs from it.
	 */
	private int currentLevel = 0;
	private AudioRecord audioRecord;
	
	/** 采样点的平均振幅 */
	private float power = 0;
	/**
	 * Seven meter images; the list index is the volume level, so the add order in bindViews must
	 * stay level0 to level6.
	 */
	private List levelDrawables;
	private byte[] audioBuffer;			// 录音缓冲区
	
	/** 复述状态，一共有6种，分别是
	 * -1 开始复述，复述按钮的显示是“开始复述”
	 * 0 正在复述，按钮的显示是“点击结束”
	 * 1 正在上传，按钮的显示是“取消上传”
	 * 2 上传完毕，按钮的显示是“上传成功”
	 * 3 上传失败，按钮隐藏
	 * 4 语音压缩，按钮的显示是“语音压缩”
	 */
	private int state = -1;
	
	private FileOutputStream outputStream;
	private long startTime;
	private String recordPath; 
	private String compressPath;
	private String filePath; 
	
    private SpeexIMEInterface speexInterface;
    private long bytesWritten = 0;
    private String serialNo = "";
	
    /**
     * 录音Handler实现
     */
	public Handler handler = new AudioSendHandler(this);
	
	/**
	 * Needs fragment and rootView already set; the button text and the two icons are looked up
	 * inside voiceButton, all other views in rootView.
	 */
	private void bindViews() {
		residentTip = (TextView) rootView.findViewById(R.id.TVResidentTip);
		uploadInfoLayout = (LinearLayout) rootView.findViewById(R.id.LLUploadInfo);
		uploadPercentText = (TextView) rootView.findViewById(R.id.upload_percent_text);
		uploadPercent = (LinearLayout) rootView.findViewById(R.id.upload_percent);
		roundCorner = (ImageView) rootView.findViewById(R.id.IVRoundCorner);
		powerImage = (ImageView) rootView.findViewById(R.id.voice_power_image);
		voiceImage = (ImageView) rootView.findViewById(R.id.voice_image);
		voiceButton = (LinearLayout) rootView.findViewById(R.id.voice_button);
		voiceButtonText = (TextView) voiceButton.findViewById(R.id.voice_button_text);
		startRecordIcon = (ImageView) voiceButton.findViewById(R.id.IVStartRecord);
		stopRecordIcon = (ImageView) voiceButton.findViewById(R.id.IVStopRecord);
		
		background = (LinearLayout) rootView.findViewById(R.id.LLBackground);
		failButtons = (LinearLayout) rootView.findViewById(R.id.LLFailButtons);
		retryButton = (Button) rootView.findViewById(R.id.retry_button);
		tryNewButton = (Button) rootView.findViewById(R.id.trynew_button);
		cdImage = (ProgressImageView) rootView.findViewById(R.id.cd_image);
		uploadFail = (LinearLayout) rootView.findViewById(R.id.upload_fail);
		
		Resources res = fragment.getResources();
		levelDrawables = new ArrayList();
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level0));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level1));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level2));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level3));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level4));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level5));
		levelDrawables.add(res.getDrawable(R.drawable.speak_now_level6));
	}
	
	/**
	 * 函数名： bindListeners
	 * 函数功能：给各个按钮设置监听
	 */
	private void bindListeners() {
		// 开始或停止按钮的监听
		deCodeListener = new AudioSendClickListener(this);
		voiceButton.setOnClickListener(deCodeListener);
		
		// 背景的监听可以取消上传
		background.setOnClickListener(new AudioSendCancelListener(this));
		// 重试按钮的监听
		retryButton.setOnClickListener(new AudioSendSendListener(this));
		// 重新录音按钮的监听
		tryNewButton.setOnClickListener(new AudioSendResetListener(this));
	}
	
	/**
	 * 根据当前状态对界面进行刷新
	 */
	private boolean refreshViews() {
		// States -1, 2 and 3 unlock paging of tab 0, while 0, 1 and 4 lock it, so the tab stays in
		// place while recording, uploading or compressing.
		switch (state) {
		case -1: {
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.unlockPaging(0);
			}
			SogouIME.instance.sendStatusMessage(0);
			SogouIME.instance.resetSelectedIndex();
			uploadInfoLayout.setVisibility(View.GONE);
			residentTip.setVisibility(View.VISIBLE);
			roundCorner.setVisibility(View.INVISIBLE);
			cdImage.setVisibility(View.INVISIBLE);
			uploadFail.setVisibility(View.INVISIBLE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.INVISIBLE);
			voiceImage.setVisibility(View.VISIBLE);
			powerImage.setVisibility(View.INVISIBLE);
			// Progress 0 of 1 clears the CD progress ring left from an earlier upload.
			cdImage.setProgress(0, 1);
			break;
		}
		
		case 0: {
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.lockPaging(0);
			}
			uploadInfoLayout.setVisibility(View.GONE);
			residentTip.setVisibility(View.VISIBLE);
			roundCorner.setVisibility(View.INVISIBLE);
			cdImage.setVisibility(View.INVISIBLE);
			uploadFail.setVisibility(View.INVISIBLE);
			powerImage.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.INVISIBLE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.INVISIBLE);
			break;
		}
		
		case 1: {
			uploadInfoLayout.setVisibility(View.VISIBLE);
			residentTip.setVisibility(View.GONE);
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.lockPaging(0);
			}
			SogouIME.instance.sendStatusMessage(1);
			SogouIME.instance.resetSelectedIndex();
			roundCorner.setVisibility(View.VISIBLE);
			cdImage.setVisibility(View.VISIBLE);
			powerImage.setVisibility(View.INVISIBLE);
			voiceImage.setVisibility(View.INVISIBLE);
			uploadPercent.setVisibility(View.VISIBLE);
			uploadFail.setVisibility(View.GONE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.INVISIBLE);
			break;
		}
		
		case 2: {
			uploadInfoLayout.setVisibility(View.VISIBLE);
			residentTip.setVisibility(View.GONE);
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.unlockPaging(0);
			}
			roundCorner.setVisibility(View.VISIBLE);
			cdImage.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.INVISIBLE);
			powerImage.setVisibility(View.INVISIBLE);
			uploadPercent.setVisibility(View.VISIBLE);
			uploadFail.setVisibility(View.GONE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.INVISIBLE);
			cdImage.setProgress(0, 1);
			break;
		}
		
		case 3: {
			uploadPercent.setVisibility(View.GONE);
			uploadFail.setVisibility(View.VISIBLE);
			uploadInfoLayout.setVisibility(View.VISIBLE);
			residentTip.setVisibility(View.GONE);
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.unlockPaging(0);
			}
			roundCorner.setVisibility(View.VISIBLE);
			cdImage.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.INVISIBLE);
			powerImage.setVisibility(View.INVISIBLE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.VISIBLE);
			break;
		}
		case 4: {
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.tabAdapter.lockPaging(0);
			}
			uploadInfoLayout.setVisibility(View.VISIBLE);
			residentTip.setVisibility(View.GONE);
			roundCorner.setVisibility(View.VISIBLE);
			cdImage.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.INVISIBLE);
			powerImage.setVisibility(View.INVISIBLE);
			uploadPercent.setVisibility(View.VISIBLE);
			uploadFail.setVisibility(View.GONE);
			background.setVisibility(View.INVISIBLE);
			failButtons.setVisibility(View.INVISIBLE);
			cdImage.setProgress(0, 1);
		}
		default: 
			break;
		} 
		
		// Runs for every state, including values no case handles, so the button is always brought
		// in line with state. The result is always false and is passed on by refreshState.
		updateButtonState(state);
		
		return false;
	}
	
	private long time;
	
	/**
	 * 函数名： cancelUpload
	 * 函数功能：根据当前状态取消录音或上传，并释放界面
	 */
	public void cancelUpload() {
		// Recording and compressing drop straight back to idle. Uploading is cancelled by clicking
		// the background, so the background's listener does the cancel work. States 2 and 3 leave
		// the view as it is. In every case instance is then cleared and the CD drawable released.
		switch (state) {
		case 0: {
			setStateValue(-1);
			this.refreshViews();
			break;
		}
		case 1: {
			if (background != null) {
				background.performClick();
			}
			break;
		}
		case 4: {
			setStateValue(-1);
			this.refreshViews();
			break;
		}
		default: 
			break;
		}
		
		instance = null;
		cdImage.setImageDrawable(null);
	}
	
	/**
	 * 函数名： setStateValue
	 * 函数功能：设置状态改变
	 */
	public void setStateValue(int state) {
		// Every state change made through here redraws at once; the static setState only stores
		// the value.
		this.state = state;
		refreshViews();
	}
	
	/**
	 * Forces the uploading state. The percent is computed in long math before the cast, is 0 when
	 * allSize is 0, and is capped at 99: 512 of 2048 shows 25%, and 2048 of 2048 shows 99%.
	 */
	public void updateProgress(long transferredSize, long allSize) {
		state = 1;
		refreshViews();
		int percent = (int) (allSize != 0 ? 100 * transferredSize / allSize : 0);
		if (percent == 100) {
			percent--;
		}
		uploadPercentText.setText(percent + "%");
		cdImage.setProgress(transferredSize ,allSize);
	}
	
	/**
	 * 函数名： onUploadSuccess
	 * 函数功能：上传成功，刷新界面为完成状态
	 */
	public void onUploadSuccess(Bundle params) {
		// Clearing both static bundles makes the next constructed view start idle instead of
		// restoring this upload.
		state = 2;
		failInfo = null;
		uploadingInfo = null;
		refreshViews();
	}

	public void attachRequest(Request request) {
		uploadRequest = request;
	}

	/**
	 * Sends action 14 with the current serial number to NotifyProgressService, then calls
	 * stopService with the same intent. serialNo is empty unless setSerialNo or the constructor
	 * filled it.
	 */
	public void sendCancelIntent() {
		Intent intent = new Intent(activity, NotifyProgressService.class);
		Bundle data = new Bundle();
		data.putString("upload_serial_no", serialNo);
		data.putInt("action", 14);
		intent.putExtras(data);
		activity.startService(intent);
		activity.stopService(intent);
	}

	/**
	 * Keeping params in failInfo lets a view built later open straight in the failed state with
	 * the same serial number.
	 */
	public void showFailState(Bundle params) {
		state = 3;
		failInfo = params;
		uploadingInfo = null;
		refreshViews();
	}

	/**
	 * The state is set and drawn before the thread starts, and startTime is taken here so the
	 * record thread and handler can read it through getStartTime.
	 */
	private void startRecording() {
		state = 0;
		refreshViews();
		startTime = System.currentTimeMillis();
		new AudioRecordThread(this, null).start();//开始录音线程，进行录音	
	}
	
	/**
	 * 函数目录：initRecorder
	 * 函数功能：初始化录音，完成以下步骤
	 * 1. 获取最小缓冲区大小，以字节为单位
	 * 2. 获取麦克风
	 * 3. 申请缓冲区，缓冲区的大小是上一步获取的最小缓冲区大小
	 */
	public void initRecorder() {
		// The 16000 Hz rate must match in getMinBufferSize and the AudioRecord constructor.
		// audioBuffer is exactly the minimum size in bytes. If any step throws, the exception is
		// only printed and the fields not yet set keep their old values.
		try {
			bufferSize = AudioRecord.getMinBufferSize(16000, 
					channelConfig, audioFormat);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, 
					channelConfig, audioFormat, bufferSize);
			audioBuffer = new byte[bufferSize];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCompressing() {
		state = 4;
		refreshViews();
	}
	
	/**
	 * 更新按钮的文字等
	 * @param state 复述状态
	 */
	private void updateButtonState(int state) {
		// In the failed state the button is hidden and nothing else on it changes; the retry and
		// re-record buttons take its place.
		if (state == 3) {
			voiceButton.setVisibility(View.INVISIBLE);
			return;
		}
		
		voiceButton.setVisibility(View.VISIBLE);
		// Only the uploading state uses the cancel background, matching its cancel-upload text.
		if (state == 1) {
			voiceButton.setBackgroundResource(R.drawable.multimedia_cancel_upload_state);
		} else{
			voiceButton.setBackgroundResource(R.drawable.multimedia_general_back_state);
		}
		
		// Disabled only while compressing, so a tap cannot reach the click listener at that stage.
		if (state == 4) {
			voiceButton.setEnabled(false);
		} else {
			voiceButton.setEnabled(true);
		}
		
		// For an unknown state the text and icons keep whatever they showed before.
		switch (state) {
		case -1: 
			voiceButtonText.setText(R.string.multimedia_audio_start);
			stopRecordIcon.setVisibility(View.GONE);
			startRecordIcon.setVisibility(View.VISIBLE);
			break;
		case 0: 
			voiceButtonText.setText(R.string.multimedia_audio_end);
			stopRecordIcon.setVisibility(View.VISIBLE);
			startRecordIcon.setVisibility(View.GONE);
			break;
		case 1: 
			voiceButtonText.setText(R.string.multimedia_cancel_upload);
			stopRecordIcon.setVisibility(View.GONE);
			startRecordIcon.setVisibility(View.GONE);
			break;
		case 2: 
			voiceButtonText.setText(R.string.multimedia_upload_success);
			stopRecordIcon.setVisibility(View.GONE);
			startRecordIcon.setVisibility(View.GONE);
			break;
		case 4: 
			voiceButtonText.setText(R.string.multimedia_audio_compress);
			stopRecordIcon.setVisibility(View.GONE);
			startRecordIcon.setVisibility(View.GONE);
			break;
		default: 
			break;
		}
	}
	
	/**
	 * Maps power from 0 to 0.6 linearly onto levels 0 to n (n is 6), truncates, and clamps. For
	 * example, 0.3 gives 0.3 / 0.6 * 6 = 3, 0.09 gives 0.9 and so level 0, and anything at 0.6 or
	 * above gives 6. The drawable goes through DarkModeUtils.checkDarkMode before it is shown.
	 */
	private void updatePowerLevel() {
		int n = levelDrawables.size() - 1;
		int level = Math.min(Math.max(0, (int) ((power - 0.0f) / 0.6f * n)), n);
		if (level != currentLevel) {
			powerImage.setImageDrawable(DarkModeUtils.checkDarkMode((Drawable) levelDrawables.get(level)));
			currentLevel = level;
		}
	}
	
	/**
	 * 函数名：measureAmplitude
	 * 计算采样点的平均振幅，并按比例换算成音量值
	 * @param buf buffer缓冲区
	 * @param readSize 读取到的字节数，为0时使用整个缓冲区
	 * @return 平均振幅 * 5 / 32768
	 */
	private float measureAmplitude(byte[] buf, int readSize) {
		// Reads the bytes as 16-bit samples in native byte order, two bytes each, so an odd
		// readSize drops its last byte. A readSize of 0 averages the whole buffer. Otherwise the
		// count is capped at the buffer's sample count.
		ShortBuffer sbuf = ByteBuffer.wrap(buf).order(ByteOrder.nativeOrder()).asShortBuffer();
		sbuf.position(0);
		int nshort = readSize / 2;
		int bufferRemain = sbuf.remaining();
		if (nshort != 0) {
			bufferRemain = Math.min(nshort, bufferRemain);
		}
	
		//整形的取值范围是-32768 ~ 32767
		return averageAbs(sbuf, 0, bufferRemain) * 0.00015258789f;
	}
	
	/**
	 * Reads by absolute index, so the buffer's own position is ignored. The mean uses integer
	 * division and truncates. A len of 0 divides by zero and throws ArithmeticException. The short
	 * is widened to int before Math.abs, so -32768 becomes 32768.
	 */
	private static int averageAbs(ShortBuffer buf, int position, int len) {
		int sum = 0;
		int end = position + len;
		for (int i = position; i < end; ++i) {
			int abs = Math.abs(buf.get(i));
			sum += abs;
		}
		
		return sum / len;
	}

	/**
	 * 函数目录：onStop
	 * 函数功能：该控件已经销毁，重置当前的上传请求
	 */
	public void onStop() {
		// Only resets the static request; the request and its saved bundles stay, so a later view
		// can restore them.
		if (uploadRequest != null) {
			uploadRequest.reset();
		}
	}

	/**
	 * Shows 0% and an empty CD ring before the first updateProgress callback arrives.
	 */
	public void startUploadProgress() {
		SogouIME.instance.sendStatusMessage(1);
		SogouIME.instance.resetSelectedIndex();
		state = 1;
		refreshViews();
		uploadPercentText.setText("0%");
		cdImage.setProgress(0, 1);		
	}

	/**
	 * Passes null for both of the task's listeners so its callbacks no longer reach this view,
	 * then forgets the request. getWorkProcess must return a MediaUploadTask, or the cast throws.
	 */
	public static void cancelRequest() {
		if (uploadRequest != null) {
			((MediaUploadTask) uploadRequest.getWorkProcess()).setListeners(null, null);
		}
		uploadRequest = null;
	}

	public static void setFailInfo(Bundle bundle) {
		failInfo = bundle;
		uploadingInfo = null;
	}

	public static void setUploadingInfo(Bundle info) {
		failInfo = null;
		uploadingInfo = info;
	}

	public static Request getUploadRequest() {
		return uploadRequest;
	}

	/**
	 * Like the other static setters below, it returns the value it stored, so a caller can assign
	 * and use it in one expression.
	 */
	public static Request setUploadRequest(Request request) {
		uploadRequest = request;
		return request;
	}

	public static Bundle getFailInfo() {
		return failInfo;
	}

	public static Bundle setFailBundle(Bundle bundle) {
		failInfo = bundle;
		return bundle;
	}

	/** 供录音线程、Handler和监听器访问内部状态的方法 */
	public static float setPower(AudioSendView view, float power) {
		view.power = power;
		return power;
	}

	/**
	 * Lets the record thread measure a buffer it has just read; the result is then stored with
	 * setPower and drawn with refreshPowerLevel.
	 */
	public static float measurePower(AudioSendView view, byte[] buf, int readSize) {
		return view.measureAmplitude(buf, readSize);
	}

	/**
	 * Stores the state without redrawing; callers follow it with refreshState, or the views keep
	 * showing the old state.
	 */
	public static int setState(AudioSendView view, int state) {
		view.state = state;
		return state;
	}

	public static int getState(AudioSendView view) {
		return view.state;
	}

	public static boolean refreshState(AudioSendView view) {
		return view.refreshViews();
	}

	public static long setTime(AudioSendView view, long time) {
		view.time = time;
		return time;
	}

	public static long getTime(AudioSendView view) {
		return view.time;
	}

	public static long getStartTime(AudioSendView view) {
		return view.startTime;
	}

	public static Activity getActivity(AudioSendView view) {
		return view.activity;
	}

	public static FileOutputStream setOutputStream(AudioSendView view, FileOutputStream stream) {
		view.outputStream = stream;
		return stream;
	}

	public static FileOutputStream getOutputStream(AudioSendView view) {
		return view.outputStream;
	}

	public static String setSerialNo(AudioSendView view, String serialNo) {
		view.serialNo = serialNo;
		return serialNo;
	}

	public static String getSerialNo(AudioSendView view) {
		return view.serialNo;
	}

	public static long setBytesWritten(AudioSendView view, long bytesWritten) {
		view.bytesWritten = bytesWritten;
		return bytesWritten;
	}

	/**
	 * Returns the new running total of bytes written to outputStream.
	 */
	public static long addBytesWritten(AudioSendView view, long count) {
		return view.bytesWritten += count;
	}

	public static long getBytesWritten(AudioSendView view) {
		return view.bytesWritten;
	}

	public static String setRecordPath(AudioSendView view, String path) {
		view.recordPath = path;
		return path;
	}

	public static String getRecordPath(AudioSendView view) {
		return view.recordPath;
	}

	public static String setCompressPath(AudioSendView view, String path) {
		view.compressPath = path;
		return path;
	}

	public static String getCompressPath(AudioSendView view) {
		return view.compressPath;
	}

	public static String setFilePath(AudioSendView view, String path) {
		view.filePath = path;
		return path;
	}

	public static String getFilePath(AudioSendView view) {
		return view.filePath;
	}

	public static SpeexIMEInterface getSpeexInterface(AudioSendView view) {
		return view.speexInterface;
	}

	public static void refreshPowerLevel(AudioSendView view) {
		view.updatePowerLevel();
	}

	public static LinearLayout getVoiceButton(AudioSendView view) {
		return view.voiceButton;
	}

	public static void beginRecording(AudioSendView view) {
		view.startRecording();
	}

	public static void enterCompressing(AudioSendView view) {
		view.setCompressing();
	}

	public static AudioRecord getAudioRecord(AudioSendView view) {
		return view.audioRecord;
	}

	public static byte[] getAudioBuffer(AudioSendView view) {
		return view.audioBuffer;
	}

	public static int getBufferSize(AudioSendView view) {
		return view.bufferSize;
	}
	
	/**
	 * The order matters: fragment and rootView must be set before bindViews, the views must be
	 * bound before bindListeners, and the restored state is chosen only after the recorder is
	 * ready.
	 */
	public AudioSendView(Fragment fragment, View rootView) {
		if (speexInterface == null) {
			speexInterface = SpeexIMEInterface.getInterface(fragment.getActivity());
		}
		/** 保存传入的Fragment和根视图 */
		this.fragment = fragment;
		activity = this.fragment.getActivity();
		this.rootView = rootView;
		
		/** 绑定控件 **/
		this.bindViews();
		/** 绑定监听 **/
		this.bindListeners();
		/** 准备麦克风 */
		this.initRecorder();
		/** 初始化界面的显示状态 */
		if (failInfo != null) {
			/** 取出失败任务的序列号并取消通知 */
			serialNo = failInfo.getString("upload_serial_no");	
			NotificationManager manager = (NotificationManager) fragment.getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The panel itself now shows this failed upload, so the notification with this serial
			// number is removed.
			NotificationStatus.cancelNotification(manager, serialNo, 8);
			state = 3;
		}
		else if (uploadingInfo != null) {
			serialNo = uploadingInfo.getString("upload_serial_no");
			NotificationManager manager = (NotificationManager) fragment.getActivity().
					getSystemService(Context.NOTIFICATION_SERVICE);
			// The panel now tracks this running upload, so its notification is cancelled as well.
			NotificationStatus.cancelNotification(manager, serialNo, 7);

			final long allSize = uploadingInfo.getLong("allSize");
			final long transferredSize = uploadingInfo.getLong("transferredSize");
			// Draws the saved percent and CD progress from the bundle; a bundle without those keys
			// gives 0 of 0 and so 0%.
			updateProgress(transferredSize, allSize);

			state = 1;
		}

		// Draws the final state: idle if neither bundle was set, failed, or uploading.
		refreshViews();
		// Published last, so other code sees instance only once the view is fully built.
		instance = this;
	}
}
