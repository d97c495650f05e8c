/*
 * Downloads one image for a view on a background thread, caches it in the loader and reports it
 * through the callback. A required size of 0 loads the image as it is; any other value is passed
 * to the sized load.
 */
package unnamed;

import android.graphics.Bitmap;

import com.sohu.inputmethod.settings.hotdict.HotdictImageView;
import com.sohu.inputmethod.settings.hotdict.HotdictUtil;
import com.sohu.inputmethod.settings.hotdict.ImageLoader;

import java.lang.ref.SoftReference;

/**
 * 图片下载线程
 */
public class ImageLoadThread extends Thread {

    final ImageLoader loader;
    final ImageLoader.ImageCallback callback;

    final HotdictImageView view;

    final String url;

    public ImageLoadThread(ImageLoader loader, HotdictImageView view, String url, ImageLoader.ImageCallback callback) {
        this.loader = loader;
        this.view = view;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        int imgSize = this.view.getRequireSize();
        Bitmap bitmap = null;
        if(imgSize==0){
            bitmap = HotdictUtil.loadImage(this.url);
        } else {
            bitmap = HotdictUtil.loadImage(this.url, imgSize);
        }
        // Only a non-null bitmap is cached, as a soft reference, with its URL recorded in the
        // pending set. The callback still fires with null on failure.
        if (bitmap != null && ImageLoader.getBitmapCacheOf(this.loader) != null
            && ImageLoader.getPendingUrlsOf(this.loader) != null) {
            ImageLoader.getBitmapCacheOf(this.loader).put(this.url, new SoftReference<Bitmap>(bitmap));
            ImageLoader.getPendingUrlsOf(this.loader).add(this.url);
        }
        if (this.callback != null) {
            this.callback.onImageLoaded(this.view, bitmap);
        }
    }

}
