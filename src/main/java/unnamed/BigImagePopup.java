package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.hotdict.ImageLoader;

/**
 * This class is to show a popup window to display big image.
 */
public class BigImagePopup {

	Context context;						// owner context
	private View anchorView;				// parent view the pop-window is shown in.
	PopupWindow popupWindow;			// pop-up window

	// Pop-up window width and height maxima.
	int maxWidth = 320;
    int maxHeight = 480;

    int padding = 5;						// image view margin

    float scale = 1.0f;				// density scale

    private int minSize = 100;			// minimum size for image to show.

    ImageView imageView;					// used to view image
    ProgressBar progressBar;				// a progress bar is shown before image is downloaded.

    private Thread loadThread = null;		// image load thread

    // URL for image to show.
    private String imageUrl = null;
    String bigImageUrl = null;

    Handler handler = new BigImagePopupHandler(this);

    ImageLoader imageLoader;		        // image loader

    private static String TAG = "BigImgWindow";

    /**
     * 构造函数。
     */
	public BigImagePopup(Context context, View anchor, PopupWindow window, String imgUrl, String bigUrl,
			int maxWidth, int maxHeight, float scale, ImageLoader imgLoader) {
		this.context = context;
		this.anchorView = anchor;
		this.popupWindow = window;
		this.imageUrl = imgUrl;
		this.bigImageUrl = bigUrl;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		// Scales the default 100 by the scale argument before the field is assigned, e.g. scale
		// 1.5 gives a minimum of 150.
		this.minSize = (int)(this.minSize*scale);
		this.imageLoader = imgLoader;
		this.scale = scale;
		// show() runs from the constructor, so every field must be assigned above this line.
		this.show();
	}

	/**
	 * 显示图片。
	 */
    public void show(){
        LayoutInflater inflate = LayoutInflater.from(this.context);
        View view = inflate.inflate(R.layout.pop_bigimg, null);
        this.imageView = (ImageView)view.findViewById(R.id.iv);
        this.progressBar = (ProgressBar)view.findViewById(R.id.pb);
        // The small image is loaded on the calling thread; null falls back to a square placeholder
        // of minSize.
        Bitmap bitmap = this.imageLoader.loadImage(this.imageUrl, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.imageView.getLayoutParams();
        if(bitmap!=null){
            this.imageView.setImageBitmap(bitmap);
            int imgBmpWidth = bitmap.getWidth();
            int imgBmpHeight = bitmap.getHeight();
            if(imgBmpWidth>=this.minSize&&imgBmpHeight>=this.minSize){
                params.width = imgBmpWidth;
                params.height = imgBmpHeight;
            } else {
                // If either side is below minSize, the shorter side is raised to minSize and the
                // aspect is kept, e.g. 60x120 at minSize 150 becomes 150x300.
                float ratio = imgBmpHeight/(imgBmpWidth*1.0f);
                if(ratio>1){
                    params.width = this.minSize;
                    params.height = (int) (ratio*params.width+0.5f);
                } else {
                    params.height = this.minSize;
                    params.width = (int) (params.height/ratio+0.5f);
                }
            }
        } else {
            this.imageView.setImageResource(R.drawable.loading_s);
            params.width = this.minSize;
            params.height = this.minSize;
        }
        params.setMargins(this.padding, this.padding, this.padding, this.padding);
        this.imageView.setLayoutParams(params);

        // Call PopupWindow's setContentView to create a window with the view container.
        this.popupWindow.setContentView(view);
        this.popupWindow.setBackgroundDrawable(null);
        // Show PopupWindow centered.
        this.popupWindow.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
        // Touching the content closes the popup.
        view.setOnTouchListener(new BigImageTouchListener(this));

		//设置再启动加载线程，加载大图。
		this.loadThread = new BigImageLoadThread(this);
		this.loadThread.start();
	}

    /**
     * Cancel image loading thread.
     */
	public void cancelLoading(){
		// Repeated calls do nothing after the first, since the field is cleared.
		if(this.loadThread != null){
			this.loadThread.interrupt();
			this.loadThread = null;
		}
	}
}
