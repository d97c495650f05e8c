/*
 * Records audio on a background thread into a PCM file named after the current time, reading
 * buffers from the view's recorder while the view's state stays 0 and posting handler messages per
 * buffer, at the size limit, on errors and at the end. The recorder, buffer, paths, stream, byte
 * count and state all live on the shared AudioSendView and are reached through its static
 * accessors. Another thread ends the loop by changing that state away from 0. A failed start or a
 * failed file creation sets the state to -1 and returns early.
 */
package unnamed;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.util.FileOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordThread extends Thread {

	final AudioSendView sendView;
	
	private AudioRecordThread(AudioSendView sendView) {
		this.sendView = sendView;
	}

	public AudioRecordThread(AudioSendView sendView, AudioSendHandler obj) {
		this(sendView);
	}

	@Override
	public void run() {
		super.run();
		boolean isOversize = false;

		// The count is reset before recording so that the 2 MB limit below counts only this
		// recording's bytes.
		AudioSendView.setBytesWritten(sendView, 0);
		try {
			AudioSendView.getAudioRecord(sendView).startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			try {
				AudioSendView.getAudioRecord(sendView).stop();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			}
			AudioSendView.setState(sendView, -1);
			sendView.handler.sendEmptyMessage(7);
			return;
		}
		// One timestamp names both files: a name N gives N.pcm for the raw recording and
		// N_encoded.pcm for the compressed copy.
		AudioSendView.setRecordPath(sendView, String.valueOf(System.currentTimeMillis()));
		AudioSendView.setFilePath(sendView, Environment.sdcardAudioDir + AudioSendView.getRecordPath(sendView) + ".pcm");
		AudioSendView.setCompressPath(sendView, Environment.sdcardAudioDir + AudioSendView.getRecordPath(sendView) + "_encoded.pcm");
		// Any leftover file or directory at either path is removed, so createNewFile below makes a
		// fresh, empty file.
		File compressFile = new File(AudioSendView.getCompressPath(sendView));
		if (compressFile.exists()) {
			if (compressFile.isDirectory()) 
				FileOperator.deleteDir(compressFile);
			else 
				FileOperator.deleteFile(compressFile);
		}
		File recordFile = new File(AudioSendView.getFilePath(sendView));
		if (recordFile.exists()) {
			if (recordFile.isDirectory()) 
				FileOperator.deleteDir(recordFile);
			else 
				FileOperator.deleteFile(recordFile);
		}
		try {
			recordFile.createNewFile();
			AudioSendView.setOutputStream(sendView, new FileOutputStream(recordFile));
		} catch (IOException e) {
			e.printStackTrace();
			AudioSendView.getAudioRecord(sendView).stop();
			AudioSendView.setState(sendView, -1);
			sendView.handler.sendEmptyMessage(11);
			return;
		}
		
		// The state is read again before every read, so a state change made on another thread,
		// such as to 4, ends the loop after the current buffer.
		while(AudioSendView.getState(sendView) == 0){
			int bufferReadResult = AudioSendView.getAudioRecord(sendView).read(AudioSendView.getAudioBuffer(sendView), 0, AudioSendView.getBufferSize(sendView));
			// A read returning zero or a negative error code ends recording, just as a state
			// change does.
			if(bufferReadResult <= 0) 
				break;
			try {
				AudioSendView.getOutputStream(sendView).write(AudioSendView.getAudioBuffer(sendView), 0, bufferReadResult);
				// The power level is measured from the same bytes just written, and message 6 is
				// posted once per buffer.
				AudioSendView.setPower(sendView, AudioSendView.measurePower(sendView, AudioSendView.getAudioBuffer(sendView), bufferReadResult));
				sendView.handler.sendEmptyMessage(6);
				AudioSendView.addBytesWritten(sendView, bufferReadResult);
				// stop once the recording exceeds 2 MB
				if(AudioSendView.getBytesWritten(sendView) > 2097152L){ 
					sendView.handler.sendEmptyMessage(10);
					// 2097152 is 2 * 1024 * 1024. With 4096-byte reads, 512 buffers make exactly
					// 2097152 bytes, which is not over the limit, so the check trips on the 513th
					// buffer.
					isOversize = true;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The stream is flushed and closed before the recorder stops, on every path that reached
		// the loop.
		try {
			AudioSendView.getOutputStream(sendView).flush();
			AudioSendView.getOutputStream(sendView).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AudioSendView.getAudioRecord(sendView).stop();
		// State 4 takes precedence and posts message 5. Otherwise hitting the size limit posts
		// message 8. A loop ended by a failed read or another state posts nothing here.
		if(AudioSendView.getState(sendView) == 4){
			sendView.handler.obtainMessage(5).sendToTarget();
		}
		else if(isOversize){
			sendView.handler.obtainMessage(8).sendToTarget();
		}
	}
}
