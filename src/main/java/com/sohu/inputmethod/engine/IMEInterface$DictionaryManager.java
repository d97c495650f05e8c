/*
 * Loads the native engine's dictionaries from the app's packaged raw resources. openDictionary
 * first tries to hand the engine an open descriptor, start offset and length for each resource, so
 * nothing is copied. If any resource cannot be opened that way, it copies every resource into
 * files/.dict/ and opens the dictionaries by path instead. On both paths it then copies the extra
 * dictionary into files/dict/. Each resource-id array is matched to its file-name array by index.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.util.Log;

import com.evrovan.inputmethod.mi.R;
import com.sohu.util.ZipUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

class IMEInterface$DictionaryManager {
	private static final String TAG = "DictionaryManager";
	
	/**
	 * Parallel to dictFileNames: the resource at index i is written as dictFileNames[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] rawResourceIds = {
		R.raw.rand,
		R.raw.sgim_bh,
		R.raw.sgim_bhsys,
		R.raw.sgim_cell,
		R.raw.sgim_py,
		R.raw.sgim_sys,
		R.raw.sgim_smile,
		R.raw.sgim_sw_sys,
		R.raw.sgim_symbol,
		R.raw.sgim_tb,
		R.raw.sgim_ui,
		R.raw.sys_en,
		R.raw.trid,
		R.raw.sgim_hb,
		R.raw.trid_to_sim
	};
	
	private static final String[] dictFileNames = {
		"rand.bin",
		"sgim_bh.bin",
		"sgim_bhsys.bin",
		"sgim_cell.bin",
		"sgim_py.bin",
		"sgim_sys.bin",
		"sgim_smile.bin",
		"sgim_sw_sys.bin",
		"sgim_symbol.bin",
		"sgim_tb.bin",
		"sgim_ui.bin",
		"sys_en.bin",
		"trid.bin",
		"sgim_hb.bin",
		"trid_to_sim.bin"
	};
	
	private static final int[] exRawResourceIds = {
		R.raw.sgim_ex
	};
	
	private static final String[] exFileNames = {
		"sgim_ex.bin"
	};
	
	/**
	 * Streams the resource through ZipUtil.outputFile into dstPath under fileName. A missing
	 * resource or an IOException is swallowed, so the caller gets no sign that the file was not
	 * written.
	 */
	private static void copyRawResource(Context context, int resourceId, String fileName, String dstPath) {
		Resources resources = context.getResources();
		try {
			InputStream raw = resources.openRawResource(resourceId);
			ZipUtil.outputFile(raw, dstPath, fileName);
			raw.close();
		}
		catch (Resources.NotFoundException e) {
		}
		catch (IOException e) {
		}
	}
	
	/**
	 * j walks FileNames in step with resourceIds. FileNames must be at least as long as
	 * resourceIds, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private static void copyRawResources(Context context, int[] resourceIds, String[] FileNames, String dstPath) {
		int j = 0;
		for (int resourceId : resourceIds) {
			copyRawResource(context, resourceId, FileNames[j++], dstPath);
		}
	}
	
	private static void openDictionaryFiles(Context context, IMEInterface ime) {
		String path = context.getFilesDir().getAbsolutePath();
	    String hiddenPath = path + "/.dict/";
	    // The user path and the hidden path are the same directory.
	    String userPath = path + "/.dict/";
	    String sysPath = path + "/dict/";
	    // The copy must finish before open, because the engine reads these files from hiddenPath.
	    copyRawResources(context, rawResourceIds, dictFileNames, hiddenPath);
		ime.open(sysPath, userPath, hiddenPath);
	}
	
	private static boolean openDictionaryResources(Context context, IMEInterface ime) {
		Resources resources = context.getResources();
		int fileNum = rawResourceIds.length;
		int i = 0;
		String path = context.getFilesDir().getAbsolutePath();
	    String hiddenPath = path + "/.dict/";
	    String userPath = path + "/.dict/";
	    String sysPath = path + "/dict/";
		// These four arrays are parallel by index, one slot per entry of rawResourceIds.
		AssetFileDescriptor[] afds = new AssetFileDescriptor[fileNum];
		FileDescriptor[] fds = new FileDescriptor[fileNum];
		long[] startOffsets = new long[fileNum];
		long[] lengths = new long[fileNum];
		try {
			for (i = 0; i < fileNum; ++i) {
				afds[i] = resources.openRawResourceFd(rawResourceIds[i]);
				// A null descriptor becomes NotFoundException, so it takes the same fallback path
				// (return false) as a missing resource.
				if (afds[i] == null) {
					throw new Resources.NotFoundException("AssetFileDescriptor of dict is null");
				}
				fds[i] = afds[i].getFileDescriptor();
				startOffsets[i] = afds[i].getStartOffset();
				lengths[i] = afds[i].getLength();
			}
			// The descriptors stay open until the engine has read them; only then are they closed
			// one by one. A close failure is logged and the loop goes on.
			ime.open(sysPath, userPath, hiddenPath, fds, startOffsets, lengths);
			int k;
			for (k = 0; k < fileNum; ++k) {
				try {
					afds[k].close();
				}
				catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			// Logged at error level even though this is the success path.
			Log.e(TAG, "[WARNING] Open dictionary resources successfully!!!");
			return true;
		}
		catch (Resources.NotFoundException e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}
	
	public static void openDictionary(Context context, IMEInterface ime) {
		String path = context.getFilesDir().getAbsolutePath();
	    String sysPath = path + "/dict/";
		if (!openDictionaryResources(context, ime)) {	//open dictionary resources failed, have to open dictionary files
			Log.e(TAG, "[WARNING] Open dictionary resources failed, have to open dictionary files!!!");
			openDictionaryFiles(context, ime);
		}
		// Runs after either opening path, so the extra dictionary is always copied, into the
		// system directory rather than the hidden one.
		copyRawResources(context, exRawResourceIds, exFileNames, sysPath);
	}
}
