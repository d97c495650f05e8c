/*
 * Handles a click on one of the image size options, whose tag is an Integer: it counts the choice,
 * prepares the file and posts message 1 with an upload bundle to the view's handler. Option 0
 * uploads the picked file as it is. Any other option decodes the picked file with a sample size of
 * 1 << factor, saves it under the image directory with the same name and uploads that copy.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.util.BitmapManager;

public class ImageSendOptionClickListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendOptionClickListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View view) {
		// The tag must be a non-null Integer. A null tag throws on unboxing in the switch.
		final Integer factor = (Integer) view.getTag();
		switch(factor){
		case 0: 
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageOriginalSizeCount++;
			break;
		case 1: 
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageMiddleSizeCount++;
			break;
		case 2: 
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).candidateCount++;
			break;
		case 3: 
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageThumbSizeCount++;
			break;
		}
			
		Bundle bundle = new Bundle();
		final String fileName = ImageSendView.getUploadUrlOf(imageView);
		final int fileType = 1;
		String uploadPath;
		// option 0 sends the original file, the others a downsampled copy
		if(factor == 0){
			uploadPath = ImageSendView.getUploadFilePathOf(imageView);
		}else{
			uploadPath = Environment.sdcardImageDir + ImageSendView.getUploadUrlOf(imageView);
			// Factor 1 gives a sample size of 2, factor 2 gives 4 and factor 3 gives 8. A tag
			// outside 0 to 3 counts nothing but is still sampled by 1 << factor.
			final int sampleSize = 1 << factor;
			final Bitmap bmp = BitmapManager.getAppropriateBitmapWithSampleSize(ImageSendView.getUploadFilePathOf(imageView), sampleSize);
			if(bmp != null) {
				BitmapManager.saveBitmap(bmp, uploadPath);
				bmp.recycle();
			}else{
				ImageSendView.showUploadErrorOf(imageView, 3);
				ImageSendView.hidePopupsOf(imageView);
				return;
			}
		}
		
		// "rawfilepath" and "filepath" both get the path that is actually uploaded, whether that
		// is the original file or the copy.
		bundle.putString("rawfilepath", new String(uploadPath));
		bundle.putString("filepath", new String(uploadPath));
		bundle.putString("filename", new String(fileName));
		bundle.putInt("filetype", fileType);
		// A serial number from the current time is stored on the view and in the bundle, so later
		// results can be matched to this upload.
		imageView.serialNo = String.valueOf(System.currentTimeMillis());
		bundle.putString("upload_serial_no", imageView.serialNo);
		
		Message msg = imageView.handler.obtainMessage(1);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
