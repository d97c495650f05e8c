/*
 * Wraps a native speech codec loaded when the class is first used and exposes one shared instance,
 * which is opened with the default quality and mode constants. Each method picks the speech or
 * multimedia variant of the native encode, decode and frame-size calls through isSpeakVoice. The
 * encodeToRaw overloads encode PCM from a file, from a whole in-memory buffer or from a short
 * array, and decodeFromRaw turns an encoded file back into 16-bit little-endian PCM. destroy
 * clears the shared instance and closes the native state, so the next getInterface call opens a
 * new one.
 */
package com.sohu.inputmethod.voice.encode;

import android.content.Context;
import android.util.Log;

import com.sohu.util.FileOperator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpeexIMEInterface {
	
	static{
		// A load failure is only printed, so a native method called later throws
		// UnsatisfiedLinkError instead.
		load();
		LOGD ("speex opened");
	}
	
	private int mNativeContext; 
	private Context mContext ;
	private static SpeexIMEInterface sInterface ;
	private static boolean isOpen = false ;
	private static final String TAG = "Speex" ;
	// 声明是否打印log的boolean变量
	private static final boolean DEBUG = false ;
	/**
	 * These four defaults are the arguments the constructor passes to open.
	 */
	public static final int DEFAULT_SPEECH_REC_QUALITY = 4 ;
	public static final int DEFAULT_SPEECH_REC_MODE = 0 ;
	public static final int DEFAULT_MULTIMEDIA_QUALITY = 7 ;
	public static final int DEFAULT_MULTIMEDIA_MODE = 1 ;
	
	private SpeexIMEInterface()
	{
	}
	private SpeexIMEInterface(Context context)
	{
		mContext = context ;
		open(DEFAULT_SPEECH_REC_QUALITY, DEFAULT_SPEECH_REC_MODE, DEFAULT_MULTIMEDIA_QUALITY, DEFAULT_MULTIMEDIA_MODE) ;
	}
	
	private static void LOGD(String msg)
	{
		// DEBUG is false, so this never writes to the log.
		if (!DEBUG) 	{			return ;		}
		Log.d(TAG, msg) ;
	}
	
	/**
	 * Keeps the context from the first call; later calls ignore their argument and return the same
	 * instance until destroy.
	 */
	public static SpeexIMEInterface getInterface ( Context context ) {
		if (sInterface == null)
			sInterface = new SpeexIMEInterface ( context ) ;
		return sInterface ;
	}
	
	private static void load()
	{
		try {
	        System.loadLibrary("speex_sogou_v37");
	    } catch (Throwable e) {
	        e.printStackTrace ( ) ;
	    }
	}
	
	/**
	 * Stores the sample little-endian at byte offsets 2*index and 2*index+1, for example 0x1234 at
	 * index 3 gives to[6]=0x34 and to[7]=0x12. Returns false only when offset 2*index lies outside
	 * the array.
	 */
	public static boolean shortToByte ( short from, byte[] to, int index )
	{
		boolean isSuccess = true ;
		
		if (to.length <= 2 * index)
			return false ;
		
		to[index*2] = new Integer ( from & 0xff ).byteValue() ;
		to[index*2+1] = new Integer(( from >> 8 )&0xff).byteValue() ;
		
		return isSuccess ;
	}
	
	public native int open ( int speechQuality, int speechMode, int multimediaQuality, int multimediaMode ) ;
	public native void close ( ) ;
	public native int encodeMultimedia(short sin[],int offset,byte encoded[],int byteCount);
	public native int encodeSpeech (short sin[],int offset,byte encoded[],int byteCount);
	public native int decodeMultimedia (byte encoded[], short lin[],int byteCount );
	public native int decodeSpeech (byte encoded[], short lin[],int byteCount );
	public native int getEncFrameSizeSpeech();
	public native int getDecFrameSizeSpeech();		
	public native int getEncFrameSizeMultimedia();
	public native int getDecFrameSizeMultimedia();
	
	
	/**
	 * Reads the input in chunks of encFrameSize*2 bytes, reads them as native-order shorts and
	 * encodes byteToRead/2 samples per chunk. It writes the iRead bytes the encoder returns, into
	 * a buffer sized by the decoder frame size.
	 */
	public boolean encodeToRaw(String inPath, String outPath, boolean isSpeakVoice)
	{
		int encFrameSize ;
		int byteToRead ;
		int iRead = 0 ;
		FileInputStream fis = null ;
		FileOutputStream fos = null ;
		File sp = null, spMaker = null ;
		boolean closeFailed = false ;
		
		try
		{
			if (isSpeakVoice)
				encFrameSize = getEncFrameSizeSpeech() ;
			else encFrameSize = getEncFrameSizeMultimedia() ;
			
			int decFrameSize = isSpeakVoice ? getDecFrameSizeSpeech():getDecFrameSizeMultimedia() ;
			byte[] inBytes = new byte[encFrameSize * 2] ;
			short iEncoderInput[] = new short[encFrameSize] ;
			byte encoded[] = new byte[decFrameSize] ;
			sp = new File(inPath) ;
			// A missing or directory input returns false before the output path is touched.
			if (!sp.exists())
				return false ;
			else
			{
				if (sp.isDirectory())
				{
					return false ;
				}
				else 
				{
					spMaker = new File(outPath);
					if (spMaker.exists())
					{
						if (spMaker.isDirectory())
							FileOperator.deleteDir(spMaker) ;
						else FileOperator.deleteFile(spMaker) ;
					}
					spMaker.createNewFile() ;
					fos = new FileOutputStream(spMaker) ;
					fis = new FileInputStream(sp) ;
					while ( (byteToRead = fis.read(inBytes)) > 0) 
					{
						ByteBuffer.wrap(inBytes).order(ByteOrder.nativeOrder()).asShortBuffer().get(iEncoderInput) ;
						iRead = isSpeakVoice ? encodeSpeech(iEncoderInput, 0, encoded, byteToRead/2) :
							encodeMultimedia(iEncoderInput, 0, encoded, byteToRead/2) ;
						fos.write(encoded, 0, iRead) ;
					}
					fos.flush() ;
					fos.close() ;
				}
			}
		} 
		catch(FileNotFoundException e)
		{
			e.printStackTrace() ;
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace() ;
			return false ;
		}
		finally
		{
			// Streams are closed again here; a close that throws makes the method return false
			// even after a full encode.
			if (fis != null && sp != null)
			{
				try
				{
					fis.close() ;
				}
				catch (Exception e)
				{
					e.printStackTrace() ;
					closeFailed = true ;
				}
			}
			if (fos != null && spMaker != null) 
			{
				try
				{
					fos.close() ;
				}
				catch (Exception e)
				{
					e.printStackTrace() ;
					closeFailed = true ;
				}
			}
		}
		return !closeFailed ;
	}

	/**
	 * Encodes the whole buffer in one native call, into an output array as long as the input in
	 * bytes. It returns false if the encoder produced nothing or threw (iRead stays 0), if an
	 * existing output file cannot be deleted, or on an I/O error.
	 */
	public boolean encodeToRaw(ByteArrayOutputStream baos, String outPath, 
				boolean isSpeakVoice)
	{
		byte[] shortArray = baos.toByteArray() ;
		int byteLength = shortArray.length ;
		final byte encoded[] = new byte[byteLength] ;
		int iRead = 0 ;
		short iEncoderInput[] = new short[shortArray.length/2] ;
		ByteBuffer.wrap(baos.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer().get(iEncoderInput) ;
		try
		{
			iRead = isSpeakVoice ? encodeSpeech(iEncoderInput, 0, encoded, byteLength/2) :
				encodeMultimedia(iEncoderInput, 0, encoded, byteLength/2) ;
		} 
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
		}
		
		if (iRead > 0)
		{
			File rawFile = new File(outPath) ;
			if (!rawFile.exists() || rawFile.delete()) {
				try {
					rawFile.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(outPath));
					bos.write(encoded, 0, iRead);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		return true ;	
	}
	
	/**
	 * Reads decFrameSize bytes at a time, decodes each chunk into iRead samples and writes them as
	 * 2*iRead little-endian bytes through shortToByte. Any exception returns false.
	 */
	public boolean decodeFromRaw(String inPath, String outPath, boolean isSpeakVoice)
	{
		int decFrameSize ;
		int encFrameSize ;
		int byteToRead ;
		int iRead = 0 ;
		FileInputStream fis = null ;
		FileOutputStream fos = null ;
		File sp = new File ( inPath ) ;
		File spMaker = new File(outPath) ;
		
		decFrameSize = isSpeakVoice ? getDecFrameSizeSpeech() : getDecFrameSizeMultimedia() ;
		encFrameSize = isSpeakVoice ? getEncFrameSizeSpeech() : getEncFrameSizeMultimedia() ;
		
		try
		{
			if (!sp.exists())
				return false ;
			else
			{
				if (sp.isDirectory())
				{
					return false ;
				}
				else 
				{
					fis = new FileInputStream(sp) ;
					// An existing output that cannot be deleted makes the method return false,
					// after the input stream is already open.
					if (spMaker.exists())
						if (!spMaker.delete())
							return false ;
					spMaker.createNewFile() ;
					fos = new FileOutputStream(spMaker) ;
					
					byte[] inBytes = new byte[decFrameSize] ;
					short iDecoderOutput[] = new short[encFrameSize] ;
					byte encoded[] = new byte[encFrameSize*2] ;
					while ( (byteToRead = fis.read(inBytes, 0, decFrameSize)) != -1 ) 
					{
						iRead = isSpeakVoice ? decodeSpeech ( inBytes, iDecoderOutput, byteToRead ) :
							decodeMultimedia (inBytes, iDecoderOutput, byteToRead) ;
						for (int i=0 ; i<iRead; i++){
							shortToByte ( iDecoderOutput[i], encoded, i ) ;
						}
						fos.write(encoded, 0, iRead*2) ;
					}
					fis.close() ;
					fos.flush() ;
					fos.close() ;
				}
			}
		} 
		catch(Exception e)
		{
			return false ;
		}
		return true ;
	}
	
	
	
	
	/**
	 * Encodes every sample of inBytes into the caller's OutBytes array and returns true only if
	 * the encoder reported a positive count; exceptions are printed and give false.
	 */
	public boolean encodeToRaw(short[] inBytes, byte[] OutBytes,boolean isSpeakVoice)
	{
		int byteToRead ;
		int iRead = 0 ;
		
		byteToRead = inBytes.length ;
		
		try
		{
			iRead = isSpeakVoice ? encodeSpeech(inBytes, 0, OutBytes, byteToRead) :
				encodeMultimedia(inBytes, 0, OutBytes, byteToRead) ;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return iRead > 0 ;
	}
	
	
	public void destroy()
	{
		// The singleton is cleared before close, so a later getInterface builds and opens a new
		// instance.
		sInterface = null ;
		close() ;
	}
}
