/*
 * Connects the image loader to the UI. When a loader thread finishes, the view and the bitmap,
 * which may be null, are packed into message 107 and posted to the page builder's handler after
 * 500 ms. The view is then updated on the handler's thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;

import com.sohu.inputmethod.settings.hotdict.HotdictImageView;
import com.sohu.inputmethod.settings.hotdict.ImageLoader;

/**
 * 图片类加载回调处理器。
 */
public class HotdictImageCallback implements ImageLoader.ImageCallback {

    final HotdictPageBuilder owner;

    /**
     * 图片加载 callback 构造函数。
     */
    public HotdictImageCallback(HotdictPageBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(HotdictImageView imageView, Bitmap bitmap) {
        final Message msg = this.owner.handler.obtainMessage();
        msg.what = 107;
        msg.obj = imageView;
        msg.getData().putParcelable("3", bitmap);
        this.owner.handler.sendMessageDelayed(msg, 500);
    }
}
