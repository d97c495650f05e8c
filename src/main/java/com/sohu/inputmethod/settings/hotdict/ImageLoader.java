package com.sohu.inputmethod.settings.hotdict;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoadThread;

/**
 * Memory cache of SoftReferences keyed by URL. A reclaimed entry stays in the map and is treated
 * as a miss.
 */
public class ImageLoader {
	//mark(1) 定义一个线程类的变量集合threads
	private List threads = new ArrayList();
	/**
	 * 位图缓存列表
	 */
	//mark(2) 定义一个HashMap的变量bitmapCache
	private HashMap bitmapCache = new HashMap();
	private List pendingUrls = new ArrayList();

	/**
	 * Returns the live map, not a copy.
	 */
	public static HashMap getBitmapCacheOf(final ImageLoader loader) {
		return loader.bitmapCache;
	}

	public static List getPendingUrlsOf(final ImageLoader loader) {
		return loader.pendingUrls;
	}

	/**
	 * 查找图片
	 *
	 * @param img
	 *            图片控件
	 * @param callback
	 *            要访问图片的回调接口实现类
	 * @return 图片
	 */
	public Bitmap loadIntoView(final HotdictImageView img,
			final ImageCallback callback) {
		// The view's tag must be a String URL, or the cast throws.
		final String url = (String) img.getTag();
		if (bitmapCache.containsKey(url)) {
			//mark(3) 从缓存中获取描述图片的bitmap
			final Bitmap bitmap = (Bitmap) ((SoftReference) bitmapCache.get(url)).get();
			//mark(4) 如果bitmap不空，返回bitmap位图
			if (bitmap != null) {
				return bitmap;
			}
		}
		// On a miss, a new thread starts for every call and this call returns null.
		final Thread thread = new ImageLoadThread(this, img, url, callback);
		//mark(5) 将线程对象加入到线程对象集合threads中
		threads.add(thread);
		//添加到列表
		//mark(6) 开始线程（另一个线程）
		thread.start();
		//启动线程
		return null;
	}

	/**
	 * 查找图片
	 *
	 * @param url
	 *            图片url
	 * @param needInternet
	 *            是否允许联网查找
	 * @return 图片
	 */
	public Bitmap loadImage(final String url, final boolean needInternet) {
		// Runs on the caller's thread and may do network I/O. Only non-null results are cached, so
		// a failed URL is retried on the next call.
		Bitmap bitmap = null;
		//mark(7)  如果已经有url的缓存，则从对应的软引用读取图片
		if (bitmapCache.containsKey(url)) {
			bitmap = (Bitmap) ((SoftReference) bitmapCache.get(url)).get();
			//从软引用读取图片
			//mark(8)  若bitmap不空 返回bitmap位图
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 先从文件查找
		//mark(9)  如果缓存中无图片 则从文件查找
		bitmap = HotdictUtil.loadCachedImg(url);
		//mark(10)如果文件中无图片 则从网络上请求
		if (bitmap == null) {
			// 通过网络获取
			if (needInternet) {
				bitmap = HotdictUtil.loadInternetImg(url);
			}
		}

		if (bitmap != null) {
			//mark(11) 将图片地址作为key，最近访问的图片以key-bitmap的形式存储
			bitmapCache.put(url, new SoftReference(bitmap));
		}
		return bitmap;
	}

	public HashMap getBitmapCache() {
		return bitmapCache;
	}

	public List getPendingUrls() {
		return pendingUrls;
	}

	/**
	 * Interrupting only requests a stop, and the threads remain in the list.
	 */
	public void cancelLoading() {
		final Iterator it = threads.iterator();
		while (it.hasNext()) {
			final Thread thread = (Thread) it.next();
			if (thread != null) {
				thread.interrupt();
			}
		}
	}

	/**
	 * Told by the loading thread when an image has been fetched; the bitmap is null if it failed.
	 */
	public interface ImageCallback {
		void onImageLoaded(HotdictImageView imageView, Bitmap bitmap);
	}

	/**
	 * 释放所有Bitmap对象
	 */
	public void release() {
		// Recycled bitmaps must no longer be drawn. The maps are set to null, so any later load on
		// this instance throws NullPointerException.
		final Set keys = bitmapCache.keySet();
		for (final Iterator i = keys.iterator(); i.hasNext();) {
			final String url = (String) i.next();

			final SoftReference ref = (SoftReference) bitmapCache.get(url);
			if (ref == null)
				continue;
			final Bitmap curBtm = (Bitmap) ref.get();
			if (curBtm != null) {
				curBtm.recycle();
			}
			ref.clear();
		}
		bitmapCache.clear();
		pendingUrls.clear();
		bitmapCache = null;
		pendingUrls = null;
	}

}
