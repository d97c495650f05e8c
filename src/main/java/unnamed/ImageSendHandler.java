/*
 * Handler for the image upload flow, dispatching on msg.what. Code 1 starts an upload by
 * broadcasting the bundle to the transfer receiver, 2 and 3 finish it as success or failure, and 4
 * updates progress. Codes 5 and 6 open the gallery picker or the camera, 7 resolves the chosen
 * image and offers size options, and 8 closes the selector. The listeners post these codes, and
 * each case keeps its results on the ImageSendView through static accessors.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.mms.ContentType;
import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.util.BitmapManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ImageSendHandler extends Handler {
	final ImageSendView imageView;
	
	public ImageSendHandler(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 1:
		{
			// The size popup is dismissed first so it does not stay over the upload progress.
			if(ImageSendView.getSizePopupOf(imageView) != null){
				ImageSendView.getSizePopupOf(imageView).dismiss();
			}
			
			imageView.startUpload();
			Bundle bundle = msg.getData();
			// "isBackground" is true when there is no current view instance. The foreground app's
			// package name goes along with the request.
			bundle.putBoolean("isBackground", ImageSendView.currentInstance == null);
			bundle.putString("packageName", SogouIME.currentAppPackage);
			// The upload is handed off as an explicit broadcast to MultiMediaTransferReceiver with
			// the TOUPLOAD action, carrying the listener's bundle plus the two extras above.
			ImageSendView.context.sendBroadcast(new Intent(ImageSendView.context, MultiMediaTransferReceiver.class).setAction("com.sohu.inputmethod.sms.TOUPLOAD").putExtras(bundle));
		}
			break;
		case 2:
		{
			imageView.sendProgressAction();
			// The request is cleared on both success and failure, so the cancel listeners find
			// nothing left to cancel.
			ImageSendView.setUploadRequest(null);
			Bundle bundle = msg.getData();
			imageView.onUploadSuccess(bundle);
			// Message 8 closes the selector 100 ms after success, once the success view has been
			// applied.
			this.sendEmptyMessageDelayed(8, 100);
			SogouIME.instance.scheduleRefresh();
			
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageUploadSuccessCount++;
		}
			break;
		case 3:
		{
			imageView.sendProgressAction();
			ImageSendView.setUploadRequest(null);
			Bundle bundle = msg.getData();
			imageView.onUploadFailed(bundle);
		}
			break;
		case 4:
		{
			Bundle bundle = msg.getData();
			// A key missing from the bundle reads as 0.
			long transferredSize = bundle.getLong("transferredSize");
			long allSize = bundle.getLong("allSize");
			imageView.updateProgress(transferredSize, allSize);
		}
			break;
		case 5: {
			// The gallery picker is started with request code 0, and the upload state moves to 4
			// right after the launch.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			ImageSendView.getFragmentOf(imageView).startActivityForResult(intent, 0);
			ImageSendView.setUploadStateOf(imageView, 4);
		}
		break;
		case 6: {
			ImageSendView.launchCameraOf(imageView);
			ImageSendView.setUploadStateOf(imageView, 5);
		}
		break;
		case 7:
		{
			// The flag is set only when the cursor row's MIME type is not an image type.
			boolean hasErrorType = false;
			Bundle bundle = msg.getData();
			Uri uri = bundle.getParcelable("uri_key");
			if(uri != null){
				String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE };
				// A content URI is resolved through MediaStore to its file path, display name and
				// MIME type.
				Cursor cursor = ImageSendView.context.getContentResolver().query(uri, columns, null, null, null);
				if(cursor != null && cursor.moveToFirst()){
					if(ContentType.isImageType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)))){
						ImageSendView.setUploadFilePathOf(imageView, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						ImageSendView.setUploadUrlOf(imageView, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
					}
					else hasErrorType = true;
				}else{
					ImageSendView.setUploadFilePathOf(imageView, uri.getPath());
					List<String> paths = uri.getPathSegments();
					if(paths.size() > 0) ImageSendView.setUploadUrlOf(imageView, paths.get(paths.size() - 1));
					else ImageSendView.setUploadUrlOf(imageView, ImageSendView.getUploadFilePathOf(imageView));
				}
				if (cursor != null) {
					cursor.close();
				}
			}else{
				// Without a URI, the path comes from "path_key". An empty or missing path breaks
				// out of the case with no error shown.
				ImageSendView.setUploadFilePathOf(imageView, bundle.getString("path_key"));
				if(TextUtils.isEmpty(ImageSendView.getUploadFilePathOf(imageView))) break;
				// The name is the text after the last separator: "/sdcard/DCIM/a.jpg" gives
				// "a.jpg". A path with no separator gives lastIndexOf -1, so the whole string is
				// kept.
				ImageSendView.setUploadUrlOf(imageView, ImageSendView.getUploadFilePathOf(imageView).substring(ImageSendView.getUploadFilePathOf(imageView).lastIndexOf(File.separator) + 1));
			}
			
			if(hasErrorType){
				ImageSendView.showUploadErrorOf(imageView, 1);
			}else{
				// The size comes from available() on a fresh stream. Any exception, such as a
				// missing file, leaves 0, which leads to error 2 below.
				ImageSendView.setProgressBytesOf(imageView, 0);
				FileInputStream fileInputStream = null;
				try {
					final File file = new File(ImageSendView.getUploadFilePathOf(imageView));
					fileInputStream = new FileInputStream(file);
					ImageSendView.setProgressBytesOf(imageView, fileInputStream.available());
				} catch (Exception e) {
					ImageSendView.setProgressBytesOf(imageView, 0);
					e.printStackTrace();
				} finally {
					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (Exception ignore) {
					}
				}
				if(ImageSendView.getProgressBytesOf(imageView) <= 0){
					ImageSendView.showUploadErrorOf(imageView, 2);
				}else{
					ImageSendView.showUploadSizesOf(imageView, ImageSendView.getProgressBytesOf(imageView));
					ImageSendView.showPopupsOf(imageView);
					// The preview bitmap is loaded and shown only after the size popups are up.
					ImageSendView.setBitmapOf(imageView, BitmapManager.getAppropriateBitmapFromFile(ImageSendView.getUploadFilePathOf(imageView)));
					ImageSendView.getPhotoImageOf(imageView).setImageBitmap(ImageSendView.getBitmapOf(imageView));
				}
			}
		}
		break;
		case 8:
			((MultiMediaSelecter) ImageSendView.context).finishSelecter();
			break;
		default:
			break;
		}
	}
	
}
