/*
 * Resets the user's dictionary data. It releases the input engine, deletes a fixed set of user
 * dictionary files from the dictionary base directory and resets the temporary user dictionary. It
 * then re-initializes the engine and shows a confirmation dialog. A single shared instance keeps
 * the context it was first created with.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.TmpUserDict;
import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;

/**
 * 将用户自定义等信息进行重置
 */
public class UsrDictionary{
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static UsrDictionary instance = null;
	private Context context;//上下文
	private AlertDialog dialog;
	private IMEInterface imeInterface;
	private UsrDictionary(Context context){
	   this.context = context;
       imeInterface = IMEInterface.getInstance(context);
	}
	/**
	 * Once an instance exists, the context passed on later calls is ignored. The method is
	 * synchronized so two threads cannot each build an instance.
	 */
	public static synchronized UsrDictionary getInstance(Context context){
		if(null != instance)
			return instance;
		instance = new UsrDictionary(context);
		return instance;
	}
	/**
	 * 重置用户词典
	 */
	public void resetUserDict(){
		deleteUserDictFiles();
		showClearedDialog(context);
	}
	
	public void deleteUserDictFiles(){
		// The engine is released before any file is removed and re-initialized at the end, so the
		// order release, delete, init must be kept.
		imeInterface.release(false);
		// Each file is deleted only if it exists, and the result of delete() is not checked, so a
		// failed delete is not reported.
		File file = new File(Environment.dictBaseDirPath + "sgim_usr.bin");//用户词典
        if(file.exists()){
			file.delete();
		 }
        file = new File(Environment.dictBaseDirPath + "sgim_usrs.bin");
        if(file.exists()){
			file.delete();
		}
        file = new File(Environment.dictBaseDirPath + "sgim_tr.bin");
        if(file.exists()){
			file.delete();
		}
        TmpUserDict.getInstance(context).resetFile();
        file = new File(Environment.dictBaseDirPath + "sgim_bhusr.bin");
        if(file.exists()){
			file.delete();
		}
        file = new File(Environment.dictBaseDirPath + "sys_en_usr9.bin");
        if(file.exists()){
			file.delete();
		}
        file = new File(Environment.dictBaseDirPath + "sys_en_usr26.bin");
        if(file.exists()){
			file.delete();
		}
        imeInterface.init();
	}
	
	private void showClearedDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.title_dict_clear))
				.setIcon(R.drawable.logo)
				.setMessage(context.getString(R.string.msg_dict_usr_cleared))
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.ok), null)
				.create();
		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		// The window type is set on the dialog's own attribute object before show(), because the
		// type is applied when the window is added.
		attrs.type = SettingManager.ALERT_WINDOW_TYPE;
		dialog.show();
	}
}
