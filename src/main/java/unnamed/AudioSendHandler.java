package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

import java.io.File;

/**
 * Runs the recording and upload steps of the audio page on the main thread, keyed by msg.what:
 * 1 upload (the bundle of com.sohu.inputmethod.sms.TOUPLOAD), 2 uploaded, 3 upload failed,
 * 4 upload progress, 5 and 8 recording stopped (by the user, or at the 2 MB limit): compress and
 * upload, 6 new volume level, 7 and 11 the recorder or its file could not be opened,
 * 9 close the selecter, 10 the recording reached its size limit.
 */
public class AudioSendHandler extends Handler {
	final AudioSendView sendView;

	public AudioSendHandler(AudioSendView sendView) {
		this.sendView = sendView;
	}

	/**
	 * The PCM recording is Speex-encoded (multimedia mode) into the compress path, which is what
	 * is uploaded; the recording's length in seconds goes with it.
	 */
	private void compressAndUpload() {
		AudioSendView.enterCompressing(sendView);
		AudioSendView.setTime(sendView, System.currentTimeMillis() - AudioSendView.getStartTime(sendView));
		String rawPath = AudioSendView.getFilePath(sendView);
		String compressPath = AudioSendView.getCompressPath(sendView);
		if (!AudioSendView.getSpeexInterface(sendView).encodeToRaw(rawPath, compressPath, false)) {
			AudioSendView.setState(sendView, -1);
			AudioSendView.refreshState(sendView);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("rawfilepath", rawPath);
		bundle.putString("filepath", compressPath);
		bundle.putString("filename", new File(compressPath).getName());
		bundle.putInt("filetype", 2);
		bundle.putDouble("filelength", AudioSendView.getTime(sendView) / 1000.0);
		// The serial number is the current time in milliseconds, as for pictures.
		AudioSendView.setSerialNo(sendView, String.valueOf(System.currentTimeMillis()));
		bundle.putString("upload_serial_no", AudioSendView.getSerialNo(sendView));
		Message msg = obtainMessage(1);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
		{
			// As for pictures, the upload goes by broadcast to MultiMediaTransferReceiver, with
			// isBackground and packageName added.
			sendView.startUploadProgress();
			Bundle bundle = msg.getData();
			bundle.putBoolean("isBackground", AudioSendView.instance == null);
			bundle.putString("packageName", SogouIME.currentAppPackage);
			AudioSendView.getActivity(sendView).sendBroadcast(new Intent(AudioSendView.getActivity(sendView), MultiMediaTransferReceiver.class)
					.setAction("com.sohu.inputmethod.sms.TOUPLOAD").putExtras(bundle));
		}
			break;
		case 2:
		{
			sendView.sendCancelIntent();
			AudioSendView.setUploadRequest(null);
			sendView.onUploadSuccess(msg.getData());
			// The selecter is finished 100 ms later through message 9.
			sendEmptyMessageDelayed(9, 100);
			SogouIME.instance.scheduleRefresh();
		}
			break;
		case 3:
		{
			sendView.sendCancelIntent();
			AudioSendView.setUploadRequest(null);
			sendView.showFailState(msg.getData());
		}
			break;
		case 4:
		{
			Bundle bundle = msg.getData();
			sendView.updateProgress(bundle.getLong("transferredSize"), bundle.getLong("allSize"));
		}
			break;
		case 5:
		case 8:
			compressAndUpload();
			break;
		case 6:
			AudioSendView.refreshPowerLevel(sendView);
			break;
		case 7:
		case 11:
			// The recording thread has set the idle state.
			AudioSendView.refreshState(sendView);
			break;
		case 9:
			if (MultiMediaSelecter.instance != null) {
				MultiMediaSelecter.instance.finishSelecter();
			}
			break;
		case 10:
			AudioSendView.enterCompressing(sendView);
			break;
		default:
			break;
		}
	}
}
