/*
 * Hosts one media-picking screen inside a tab pager: the "view_screen_id" argument selects the
 * audio layout (0) or the image layout (1). Creating the view installs a new send view into
 * MultiMediaSelecter's static slot and keeps that view's handler. Results from activities started
 * for this fragment reset the image upload state if needed and, unless cancelled, are packed into
 * a Bundle and posted as message 7 to that handler. The handler field is set only in onCreateView,
 * so onActivityResult depends on a view having been created for screen 0 or 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;

/**************
 * 多媒体选择 fragment
 */
public class MediaSelectFragment extends Fragment{
	private Handler handler;
    int screenId;
    Activity activity;
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // screen id comes from the fragment arguments, -1 when there are none
        screenId =  getArguments() != null ? getArguments().getInt("view_screen_id"):-1;
        activity = getActivity();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View X = null;
        
        // Any other id, including -1 from missing arguments, matches no case: the method returns
        // null and handler stays unset.
        switch(screenId){
        case 0:
            X = inflater.inflate(R.layout.multimedia_fragment_audio, container, false);
            MultiMediaSelecter.audioSendView = new AudioSendView(MediaSelectFragment.this, X);
            // onStop is called on the audio view right after construction, before the view is
            // returned.
            MultiMediaSelecter.audioSendView.onStop();
            handler = MultiMediaSelecter.audioSendView.handler;
            break;
        case 1:
            X = inflater.inflate(R.layout.multimedia_fragment_image, container, false);
            MultiMediaSelecter.imageSendView = new ImageSendView(MediaSelectFragment.this, X);
            MultiMediaSelecter.imageSendView.cancelUpload();
            handler = MultiMediaSelecter.imageSendView.handler;
            break;
        }
        
        return X;
    }

    @Override
    public void onActivityResult( int requestCode /* 请求码 */, int resultCode /* 结果码 */, Intent data/* 返回携带的数据 */ ) {
        // 回调结果至handler
        if (ImageSendView.currentInstance.getUploadState() == 4 
                || ImageSendView.currentInstance.getUploadState() == 5) {
            // Upload states 4 and 5 are reset to 0 for every result, including a cancelled one,
            // because this runs before the RESULT_CANCELED check.
            ImageSendView.currentInstance.setUploadState(0);
        }
        if ( Activity.RESULT_CANCELED == resultCode ) {
            return;
        } else {
        	Bundle temp = new Bundle();
            if (data == null) {
            	// With no result intent, the image path is taken from
            	// ImageSendView.capturedImagePath.
            	temp.putString("path_key", ImageSendView.capturedImagePath);
            } else {
                   // An intent without a data URI has its extras copied along with the captured
                   // path; one with a URI sends only the URI under "uri_key".
                   if ( data.getData() == null ) {
                   	temp.putAll(data.getExtras());
                   	temp.putString("path_key", ImageSendView.capturedImagePath);
                   } else {
                   	temp.putParcelable("uri_key", data.getData());
                   }
            }
            // Message 7 goes to whichever send view's handler onCreateView stored, so for screen 0
            // it reaches the audio view's handler.
            Message msg = handler.obtainMessage(7);
            msg.setData(temp);
            msg.sendToTarget();
        }
    }

}
