/*
 * Memoizes theme bitmaps and drawables in one shared instance obtained through getResourceManager.
 * Two string-keyed maps hold them: the get methods return null on a miss, and the put methods
 * overwrite any entry under the same key. The canCache variants let callers bypass the drawable
 * map, and a put they skip is only counted. clearCache recycles every stored bitmap and empties
 * both maps, so objects obtained earlier must not be drawn afterwards.
 */
package com.sohu.inputmethod.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ThemeUtils$ResourceManager {
    /**
     * Values are Bitmap instances stored under the caller's string, and each one is recycled by
     * clearCache.
     */
    private Map mBitmapCache;

    private Map mDrawableCache;

    private static ThemeUtils$ResourceManager sInstance;

    /**
     * 不可缓存而未放入缓存的 drawable 数量
     */
    private int mUncachedCount;

    private ThemeUtils$ResourceManager() {
        mDrawableCache = new HashMap();
        mBitmapCache = new HashMap();
        mUncachedCount = 0;
    }

    /**
     * @return ResourceManager
     */
    public static final ThemeUtils$ResourceManager getResourceManager() {
        // Created on the first call and then returned to every caller, so all callers share the
        // same two maps.
        if (sInstance == null) {
            sInstance = new ThemeUtils$ResourceManager();
        }
        return sInstance;
    }

    /**
     * @param key
     * @return Drawable
     */
    public final Drawable getDrawable(String key) {
        return ((Drawable) this.mDrawableCache.get(key));
    }

    /**
     * canCache 为 true 时从 drawable 缓存中获取，否则返回 null
     * 
     * @param key
     * @param canCache
     * @return Drawable
     */
    public final Drawable getDrawableIfCached(String key, boolean canCache) {
        Drawable drawable = null;
        if (canCache) {
            drawable = (Drawable) mDrawableCache.get(key);
        }
        return drawable;
    }

    /**
     * 清除图片和对象的缓存
     */
    public void clearCache() {
        mUncachedCount = 0;
        // The loop body is empty, and recycle runs in the update clause on the value of each key
        // as next() returns it.
        for (Iterator itr = mBitmapCache.keySet().iterator();
            itr.hasNext();
            ((Bitmap) mBitmapCache.get(itr.next())).recycle()) {
            ;
        }
        mBitmapCache.clear();
        mDrawableCache.clear();
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        this.mBitmapCache.put(key, bitmap);
    }

    public final void putDrawable(String key, Drawable drawable) {
        this.mDrawableCache.put(key, drawable);
    }

    /**
     * @param key
     * @param drawable
     * @param canCache
     */
    public final void putDrawableOrCount(String key, Drawable drawable,
            boolean canCache) {

        if (canCache) {
            putDrawable(key, drawable);
        } else {
            ++mUncachedCount;
        }
    }

    /**
     * @param key
     * @return Bitmap
     */
    public final Bitmap getBitmap(String key) { 
        return ((Bitmap) mBitmapCache.get(key));
    }
}
