/*
 * Keeps one append-only file, usrdict2 in the app files directory, where callers add raw bytes.
 * learnFromFile later feeds those bytes to IMEInterface in 816-byte chunks and then saves the user
 * dictionary. A single instance is shared through getInstance and releaseInstance, and releasing
 * it closes the stream and deletes the file.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;

import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TmpUserDict {

	private File cacheFile;
	private String filePath;
	private FileOutputStream fos;
	private byte[] buffer;
	private Context context;
	private static TmpUserDict instance;

	private TmpUserDict(Context context) {
		this.context = context;
		filePath = this.context.getFilesDir() + "/usrdict2";
		cacheFile = new File(filePath);
		buffer = new byte[816];
		if (!cacheFile.exists()) {
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Opened in append mode, so data from earlier sessions is kept until resetFile or
			// release deletes it.
			fos = new FileOutputStream(cacheFile, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseResources() {
		context = null;
		try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cacheFile != null) {
			cacheFile.delete();
		}
		cacheFile = null;
		buffer = null;
	}

	/**
	 * Delete the old temporary usrdict file.
	 */
	public static void deleteOldTmpUsrDictFile() {
		File file = new File(Environment.filesDirPath + "/usrdict");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The first caller's context is kept for the life of the instance, and later callers' contexts
	 * are ignored.
	 */
	public synchronized static TmpUserDict getInstance(Context mContext) {
		if (instance == null)
			instance = new TmpUserDict(mContext);
		return instance;
	}

	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.releaseResources();
		}
		instance = null;
	}

	public void resetFile() {
		try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cacheFile != null) {
			cacheFile.delete();
		}
		// Empties the store by deleting and recreating the file, then reopens the append stream on
		// it.
		cacheFile = new File(filePath);
		try {
			cacheFile.createNewFile();
			fos = new FileOutputStream(cacheFile, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void appendData(byte[] data) {
		// Writes stop once the file exceeds 2,000,000 bytes. Each write is flushed so that
		// learnFromFile sees it.
		if (cacheFile != null && cacheFile.length() > 2000000L)
			return;
		try {
			if (fos != null) {
				fos.write(data);
				fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void learnFromFile() {
		if (cacheFile == null || !cacheFile.exists())
			return;
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			while (fis.read(buffer) != -1) {
				IMEInterface.getInstance(context).learnWord(buffer);
			}
			IMEInterface.getInstance(context).saveUserDict();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
