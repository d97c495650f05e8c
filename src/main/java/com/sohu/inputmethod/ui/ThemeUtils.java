/*
 * Turns theme INI settings into values and drawables. Typed getters read a value through INIFile
 * and fall back to the caller's default. Image getters resolve file names against a static
 * resource directory, decode them with shared options, and wrap the bitmaps as plain, nine-patch
 * or state-list drawables. Decoded bitmaps are memoized in the ThemeUtils$ResourceManager
 * singleton, and so are drawables unless canCache is false, until clear recycles them.
 * setImageResourcePath, and setImageINIFile for getStatedImages, have to be called before images
 * are requested; the static tokenizer, padding arrays and decode options are reused, and each call
 * reinitializes them before use.
 */
package com.sohu.inputmethod.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sohu.util.INIFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DrawableStates;
import unnamed.StringSplitter;

public class ThemeUtils {

    /**
     * Shared all-zero rectangle: getPaddings copies it as a fresh starting value, and every
     * NinePatchDrawable built here receives it as its padding, so it must never be mutated.
     */
    public static final Rect EMPTY_RECT = new Rect(0, 0, 0, 0);
    /**
     * Created once by getDecodeOptions and reused for every decode; its inDensity is rewritten on
     * each call.
     */
    private static BitmapFactory.Options sDecodeOptions = null;
    /**
     * Directory prefix joined to file names by plain concatenation, so it needs a trailing
     * separator; while it is null, the image lookups that take it return null.
     */
    private static String sImageResourcePath = null;
    public static void setImageResourcePath(String path) {
        sImageResourcePath = path;
    }

    public static void setImageINIFile(INIFile iniFile) {
        sImageINIFile = iniFile;
    }

	/**
	 * INI file holding the per-state image entries read by getStatedImages; it has to be set
	 * before that method is called.
	 */
	private static INIFile sImageINIFile = null;

    /**
     * @param string
     * @return double
     */
    private static final double parseFraction(String string) {
        // Any parse failure, null input included, leaves 0, and results outside [0, 1] are also
        // forced to 0: "0.25" gives 0.25, but "1.5" and "abc" give 0.
        double val = 0.0D;

        try {
            val = Double.parseDouble(string);
        } catch (NumberFormatException nfe) {
        } catch (Exception e) {
        }

        if (val < 0.0D || val > 1.0D) {
            val = 0.0D;
        }

        return val;
    }

    /**
     * @param string
     * @param width
     * @param height
     * @return Bitmap
     */
    private static final Bitmap getOrCreateBitmap(String string, int width,
            int height) {

        // A cached bitmap is returned as is, so width and height only apply on the first call for
        // a key: asking for 100x50 and then 200x80 with the same key yields the 100x50 bitmap both
        // times.
        Bitmap bitmap = ThemeUtils$ResourceManager.getResourceManager().getBitmap(string);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Cached before its density is set; the same object is changed afterwards, so the
            // cached entry gets the change too.
            ThemeUtils$ResourceManager.getResourceManager().putBitmap(string, bitmap);
            // 设置 Bitmap 的屏幕密度为mdpi
            try {
                // Looked up by reflection so the code still runs where Bitmap has no setDensity;
                // on any failure the bitmap keeps the density it was created with.
                Method setDensity = Bitmap.class.getMethod("setDensity", int.class);
                if(setDensity != null) {
                    setDensity.invoke(bitmap, DisplayMetrics.DENSITY_DEFAULT);
                }
            } catch (NoSuchMethodException e) {
                // 系统不支持 Bitmap 的 setDensity 方法
            } catch (IllegalAccessException e) {
                // 调用反射方法失败
            } catch (InvocationTargetException e) {
                // 调用反射方法失败
            }
        }
        return bitmap;
    }

    /**
     * @param noScaling
     * @return BitmapFactory.Options
     */
    private static final BitmapFactory.Options getDecodeOptions(boolean noScaling) {
        if (sDecodeOptions == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A 16 KB scratch buffer, allocated once and reused by every decode through the shared
            // options.
            opts.inTempStorage = new byte[16 * 1024];
            sDecodeOptions = opts;
        }

        // Set on every call because the object is shared: true sets the source density to 0, and
        // false sets it to DisplayMetrics.DENSITY_DEFAULT.
        sDecodeOptions.inDensity = noScaling ? 0 : DisplayMetrics.DENSITY_DEFAULT;

        return sDecodeOptions;
    }

    /**
     * @param string1
     * @param string2
     * @return Drawable
     */

    private static final Drawable loadDrawable(String string1, String string2) {

        // Same as loadCachedDrawable with canCache true: string1 is the config string and cache
        // key, and string2 is the resource directory.
        return loadCachedDrawable(string1, string2, true);
    }

    /**
     * @param format
     * @param string1
     * @param canCache
     * @return Drawable
     */
    private static final Drawable loadCachedDrawable(String format,
            String string1, boolean canCache) {
        // format is the whole config string and the drawable cache key, and string1 is the
        // resource directory; a null in either yields null without touching the cache.
        if (format == null || string1 == null) {
            return null;
        }
        Drawable drawable = ThemeUtils$ResourceManager.getResourceManager()
                .getDrawableIfCached(format, canCache);
        // With canCache false the lookup above always misses, so a new drawable is built on each
        // call and only counted, although the decoded bitmap is still reused through loadBitmap's
        // cache.
        if (drawable == null) {
            drawable = loadDrawableFromConfig(string1, format, canCache);
            if (drawable != null) {
                ThemeUtils$ResourceManager.getResourceManager()
                        .putDrawableOrCount(format, drawable, canCache);
            }
        }
        return drawable;
    }
    /**
     * @param chunk
     * @param rect
     * @param bitmap
     * @param path
     * @param canCache
     * @return Drawable
     */
    private static final Drawable createBitmapOrNinePatchDrawable(byte[] chunk,
            Rect rect, Bitmap bitmap, String path, boolean canCache) {

        Drawable drawable = null;
        if (bitmap != null) {
	        // A chunk that passes NinePatch.isNinePatchChunk gives a stretchable drawable named by
	        // path, with rect as its padding; a null or rejected chunk falls back to a plain
	        // BitmapDrawable.
	        if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
	            // Build.VERSION.SDK is the API level as a string. Only on level 16 with a non-null
	            // context is the Resources constructor used, which ties the drawable to the
	            // resources' display density.
	            boolean fixedDensity = Integer.valueOf(Build.VERSION.SDK).intValue()==Build.VERSION_CODES.JELLY_BEAN && KeyboardManager.getContext() != null;
	        	drawable = fixedDensity ?
	                    new NinePatchDrawable(KeyboardManager.getContext().getResources(), bitmap, chunk, rect, path) :
	                    new NinePatchDrawable(bitmap, chunk, rect, path);
	        }else{
	            boolean fixedDensity = Integer.valueOf(Build.VERSION.SDK).intValue()==Build.VERSION_CODES.JELLY_BEAN && KeyboardManager.getContext() != null;
	        	drawable = fixedDensity ?
	                    new BitmapDrawable(KeyboardManager.getContext().getResources(), bitmap) :
	                    new BitmapDrawable(bitmap);
	        }
        }

        return drawable;
    }

    private static byte[] encodeNinePatchChunk(int[] paddingLeftTop,
            int[] paddingRightBottom, int[] stretchPatches) {

        // Four bytes per entry after a 32-byte header; for the call in loadDrawableFromConfig that
        // is (2 + 2 + 9) * 4 + 32 = 84 bytes.
        int chunakLength = (paddingLeftTop.length + paddingRightBottom.length + stretchPatches.length)
                * 4 + 8 * 4;

        byte[] chunk = new byte[chunakLength];

        int i = 0;
        int offset = 32;
        // In the header, byte 0 is 1 and bytes 1 to 3 hold the three array lengths, so each length
        // must fit in a byte; the rest of the header stays 0.
        chunk[0] = 0x01;
        chunk[1] = (byte) paddingLeftTop.length;
        chunk[2] = (byte) paddingRightBottom.length;
        chunk[3] = (byte) stretchPatches.length;
        for (i = 0; i < paddingLeftTop.length; ++i) {
            // Values 0 to 254 go in the slot's first byte. Others are split into value % 255
            // followed by value / 255, so 300 becomes the bytes 45 and 1.
            if ((paddingLeftTop[i] >= 0) && (paddingLeftTop[i] < 0xFF)) {
                chunk[offset + 0 + i * 4] = (byte) paddingLeftTop[i];
            } else {
                chunk[offset + 0 + i * 4] = (byte) (paddingLeftTop[i] % 0xFF);
                chunk[offset + 1 + i * 4] = (byte) (paddingLeftTop[i] / 0xFF);
            }
        }
        for (i = 0; i < paddingRightBottom.length; ++i) {
            if ((paddingRightBottom[i] >= 0) && (paddingRightBottom[i] < 0xFF)) {
                // Right and bottom slots follow the left and top ones, at 32 +
                // (paddingLeftTop.length + i) * 4, and use the same split.
                chunk[(paddingLeftTop.length + i) * 4 + offset] = (byte) paddingRightBottom[i];
            } else {
                chunk[(paddingLeftTop.length + i) * 4 + offset] = (byte) (paddingRightBottom[i] % 0xFF);
                chunk[(paddingLeftTop.length + i) * 4 + offset + 1] = (byte) (paddingRightBottom[i] / 0xFF);
            }
        }
        for (i = 0; i < stretchPatches.length; ++i) {
            // Stretch entries come last, and only their low byte is written.
            chunk[(paddingLeftTop.length + paddingRightBottom.length + i) * 4
                    + offset] = (byte) stretchPatches[i];
        }

        return chunk;
    }

    /**
     * @param s
     * @return int
     */
    private static final int parseNonNegativeInt(String s) {
        int val = 0;
        try {
            // Parsed as a double and truncated, so "12.7" gives 12, while negatives and anything
            // unparsable, null included, give 0.
            val = (int) Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
        } catch (Exception e) {
        }

        if (val < 0) {
            val = 0;
        }

        return val;
    }

    /**
     * One splitter is shared by every method here, and each user re-inits it before reading. A
     * caller walking its tokens must not call anything that re-inits it partway through.
     */
    private static final StringSplitter sTokenizer = new StringSplitter();

    /**
     * Scratch arrays, refilled from the config tokens each time a padding config builds a
     * nine-patch chunk.
     */
    private static final int[] sPadLeftTop = new int[2];

    private static final int[] sPadRightBottom = new int[2];

    /**
     * Nine 1 values, written as the stretch entries of every chunk built from a padding config.
     */
    private static final int[] sDefaultPatchFlags = { 1, 1, 1, 1, 1, 1, 1, 1,
            1 };

    /**
     * @param format
     * @param string1
     * @param scaled
     * @return Bitmap
     */
    private static final Bitmap loadBitmap(String format, String string1,
            boolean scaled) {
        // Bitmaps are cached by file name only, without the directory, so the same name under two
        // directories shares one entry until clear is called.
        Bitmap bmp = ThemeUtils$ResourceManager.getResourceManager().getBitmap(
                string1);
        if (bmp == null) {
            BitmapFactory.Options opts = getDecodeOptions(scaled);
            // The directory and the file name are concatenated directly. A failed decode returns
            // null, is not cached, and is tried again on the next call.
            bmp = BitmapFactory.decodeFile(format + string1, opts);
            if(bmp != null) {
                ThemeUtils$ResourceManager.getResourceManager()
                        .putBitmap(string1, bmp);
            }
         
        }
        return bmp;
    }

    /**
     * @param resPath
     * @param format
     * @param canCache
     * @return Drawable
     */
    private static final Drawable loadDrawableFromConfig(String resPath,
            String format, boolean canCache) {
        // Accepted forms are "name.9.png", whose chunk comes from the image, and
        // "name.png,l,t,r,b", whose four paddings build a chunk; a lone "name.png" loads as a
        // plain image.
        StringSplitter splitter = sTokenizer.init(format, ',');
        int count = splitter.countFields();
        String path = splitter.nextToken();
        boolean ninePatch = path.endsWith(".9.png");

        Drawable drawable = null;

        // Five or more fields, or a .9.png name, selects the nine-patch branch. Fields after the
        // fifth, and any after a .9.png name, are ignored.
        if (count >= 5 || ninePatch) {
            drawable = null;
            // 9Patch Bitmap 永远不缩放
            Bitmap bitmap = loadBitmap(resPath, path, true);
            if (bitmap != null) {
                byte[] chunk = null;
                if (!ninePatch) {
                    // Integer.decode accepts forms such as "10", "-3" or "0x1A", and a token it
                    // rejects throws NumberFormatException out of this method. For
                    // "key.png,4,6,4,6", both the left/top pair and the right/bottom pair are 4
                    // and 6.
                    sPadLeftTop[0] = Integer.decode(splitter.nextToken());
                    sPadLeftTop[1] = Integer.decode(splitter.nextToken());
                    sPadRightBottom[0] = Integer.decode(splitter.nextToken());
                    sPadRightBottom[1] = Integer.decode(splitter.nextToken());
                    chunk = encodeNinePatchChunk(sPadLeftTop, sPadRightBottom,
                            sDefaultPatchFlags);
                } else {
                    // getNinePatchChunk returns null when the decoded PNG carries no chunk, and
                    // then a plain BitmapDrawable is built.
                    chunk = bitmap.getNinePatchChunk();
                }
                drawable = createBitmapOrNinePatchDrawable(chunk, EMPTY_RECT,
                        bitmap, resPath + path, canCache);
            }
        } else {
            // Two to four fields are malformed: the error is logged, and only the first token is
            // used as a plain image path.
            if (count > 1) {
                Log.e("ThemeUtils", "Error NinePatch PNG config string - "
                        + format);
            }
            drawable = getImageFromPath(resPath, path);
        }

        return drawable;
    }

    /**
     * 是否存在
     * 
     * @param path
     * @return boolean
     */
    private static final boolean fileExists(String path) {
        boolean exists = false;
        File file = null;
        try {
            file = new File(path);
            // Directories and missing paths give false, and any exception raised while checking is
            // swallowed as false.
            if (file.exists() && file.isFile()) {
                exists = true;
            }
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * 清除所有缓存
     */
    public static void clear() {
        // Every cached bitmap is recycled, so drawables returned before this call must be fetched
        // again rather than drawn.
        ThemeUtils$ResourceManager.getResourceManager().clearCache();
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return Align
     */
    public static final Paint.Align getAlign(INIFile ini, String key1, String key2,
            Paint.Align defaultValue) {
        String str = ini.getString(key1, key2);
        if (str != null) {
            // Matching is exact and case-sensitive, so "center" or an unknown value leaves the
            // default.
            if (str.equals("CENTER")) {
                defaultValue = Paint.Align.CENTER;
            } else if (str.equals("LEFT")) {
                defaultValue = Paint.Align.LEFT;
            } else if (str.equals("RIGHT")) {
                defaultValue = Paint.Align.RIGHT;
            }
        }

        return defaultValue;
    }

    /**
     * @param key
     * @param width
     * @param height
     * @return BitmapDrawable
     */
    public static final BitmapDrawable getBitmapDrawableBySize(String key,
            int width, int height) {
        Drawable drawable = null;

        if (key != null) {

            // This shares the drawable cache with the path loaders, and the entry under key is
            // cast to BitmapDrawable; a hit ignores width and height.
            drawable = ThemeUtils$ResourceManager.getResourceManager().getDrawable(key);

            if (drawable == null) {
                // On a miss the bitmap is taken from, or added to, the bitmap cache under the same
                // key, so an existing bitmap keeps its first size.
                Bitmap bitmap = getOrCreateBitmap(key, width, height);

                drawable = new BitmapDrawable(bitmap);

                if (drawable != null) {
                    ThemeUtils$ResourceManager
                            .getResourceManager().putDrawable(key, drawable);
                }
            }

        }
        return (BitmapDrawable) drawable;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return boolean
     */
    public static final boolean getBoolean(INIFile ini, String key1,
            String key2, boolean defaultValue) {

        Boolean ret = ini.getBoolean(key1, key2);
        if (ret != null) {
            defaultValue = ret.booleanValue();
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return int
     */
    public static final int getColor(INIFile ini, String key1, String key2,
            int defaultValue) {
        Long ret = ini.getLong(key1, key2);
        if (ret != null) {
            // intValue keeps the low 32 bits, so a stored long of 4294901760 becomes -65536, the
            // ARGB value 0xFFFF0000.
            defaultValue = ret.intValue();
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @return ColorDrawable
     */
    public static final ColorDrawable getColorObject(INIFile ini, String key1,
            String key2) {
        // A missing key gives null rather than a default color drawable.
        Long color = ini.getLong(key1, key2);
        if (color != null) {
            return new ColorDrawable(color.intValue());
        }
        return null;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return float
     */
    public static final float getFloat(INIFile ini, String key1, String key2,
            float defaultValue) {
        Float ret = ini.getFloat(key1, key2);
        if (ret != null) {
            defaultValue = ret.floatValue();
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return int
     */
    public static final int getInteger(INIFile ini, String key1, String key2,
            int defaultValue) {
        Integer ret = ini.getInteger(key1, key2);
        if (ret != null) {
            defaultValue = ret.intValue();
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defalutValue
     * @return int
     */
    public static final int getFraction(INIFile ini, String key1, String key2,
            int defalutValue) {
        // The literal 0 is an int, so this resolves to the (int value, int defaultValue) overload,
        // not the float-ratio one. It reads ini.getDouble and returns 0 when the key is missing. Example:
        // value 200 and 0.25 give 50.
        return getFraction(ini, key1, key2, defalutValue, 0);
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defalutValue
     * @param defaultRatio
     * @return int
     */
    public static final int getFraction(INIFile ini, String key1, String key2,
            int defalutValue, float defaultRatio) {
        Float ret = ini.getFloat(key1, key2);
        float ratio = ret != null ? ret.floatValue() : defaultRatio;
        // The ratio scales the default value itself. With defalutValue 200, a stored 0.333 gives
        // round(66.6) = 67, and a missing key with defaultRatio 0.5 gives 100.
        return Math.round(defalutValue * ratio);
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param value
     * @param defaultValue
     * @return int
     */
    public static final int getFraction(INIFile ini, String key1, String key2,
            int value, int defaultValue) {
        Double ret = ini.getDouble(key1, key2);
        if (ret != null) {
            // Only a stored ratio scales value, and a missing key returns defaultValue unscaled:
            // value 300 with a stored 0.5 gives 150, but with no key the default comes back as is.
            defaultValue = (int) Math.round(ret.doubleValue() * (double) value);
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @return Drawable
     */
    public static final Drawable getImage(INIFile ini, String key1, String key2) {
        // getText with a null default makes a missing or empty key return null, just as an unset
        // resource directory does.
        return getImageFromPath(sImageResourcePath,
                getText(ini, key1, key2, null));
    }

    /**
     * @param  ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return Drawable
     */
    public static final Drawable getImage(INIFile ini, String key1,
            String key2, Drawable defaultValue) {
        // Falls back to defaultValue both when the key is absent and when the file cannot be
        // decoded.
        Drawable ret = getImageFromPath(sImageResourcePath,
                getText(ini, key1, key2, null));
        return ret != null ? ret : defaultValue;
    }

    /**
     * @param path
     * @return Drawable
     */
    public static final Drawable getImage(String path) {
        return getImageFromPath(sImageResourcePath, path);
    }

    /**
     * @param string1
     * @param string2
     * @return Drawable
     */
    public static final Drawable getImageFromPath(String string1, String string2) {

        Drawable drawable = null;
        if (string2 == null || string1 == null) {
            return drawable;
        }
        // Drawables from plain paths are cached by the relative path alone, the same key
        // loadCachedDrawable uses for a single-field config, so both routes share one entry.
        drawable = ThemeUtils$ResourceManager.getResourceManager()
                .getDrawable(string2);

        if (drawable == null) {
            // false gives the decode a source density of DisplayMetrics.DENSITY_DEFAULT, unlike
            // the nine-patch path.
            Bitmap bmp = loadBitmap(string1, string2, false);
            if (bmp != null) {
                // Same level-16 rule as in createBitmapOrNinePatchDrawable.
                boolean fixedDensity = Integer.valueOf(Build.VERSION.SDK).intValue()==Build.VERSION_CODES.JELLY_BEAN && KeyboardManager.getContext() != null;
            	drawable = fixedDensity ?
                        new BitmapDrawable(KeyboardManager.getContext().getResources(), bmp) :
                        new BitmapDrawable(bmp);
            }

            if (drawable != null) {

                ThemeUtils$ResourceManager.getResourceManager().putDrawable(string2,
                        drawable);
            }
        }
        return drawable;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return Drawable[]
     */
    public static final Drawable[] getImages(INIFile ini, String key1,
            String key2, Drawable[] defaultValue) {

        Drawable[] drawables = getImages(getText(ini, key1, key2, null));

        // An empty or missing list falls back to defaultValue, but a list whose files all fail
        // still returns an array of nulls.
        return drawables != null ? drawables : defaultValue;

    }

    /**
     * @param list
     * @return Drawable[]
     */
    public static final Drawable[] getImages(String list) {
        Drawable[] drawables = null;

        if (!TextUtils.isEmpty(list)) {
            StringSplitter plist = sTokenizer.init(list, ',');
            // One slot per comma-separated field: "a.png,b.png" gives length 2, and a file that
            // cannot be loaded leaves its slot null.
            drawables = new Drawable[plist.countFields()];
            int count = 0;
            while (plist.hasMore()) {
                // This loop relies on getImage never re-initialising sTokenizer, since the walk
                // depends on the shared splitter's position.
                drawables[count] = getImage(plist.nextToken());
                count++;
            }
        }

        return drawables;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @return Drawable
     */
    public static final Drawable getNinePatchImage(INIFile ini, String key1,
            String key2) {
        return getNinePatchImage(getText(ini, key1, key2, null));
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param canCache
     * @return Drawable
     */
    public static final Drawable getNinePatchImage(INIFile ini, String key1,
            String key2, boolean canCache) {

        return getNinePatchImage(getText(ini, key1, key2, null), canCache);
    }

    /**
     * @param format
     * @return Drawable
     */
    public static final Drawable getNinePatchImage(String format) {

        // The value is a config string, handled by loadDrawableFromConfig and cached under that
        // string.
        return loadDrawable(format, sImageResourcePath);
    }

    /**
     * @param format
     * @param canCache
     * @return Drawable
     */
    public static final Drawable getNinePatchImage(String format,
            boolean canCache) {

        return loadCachedDrawable(format, sImageResourcePath, canCache);
    }
    /**
     * @param ini
     * @param key1
     * @param key2
     * @param widthInPercentile
     * @param heightInPercentile
     * @param defaultValue
     * @return Rect
     */

    public static final Rect getPaddings(INIFile ini, String key1, String key2,
            int widthInPercentile, int heightInPercentile, Rect defaultValue) {

        // Four fractions scale the given sizes and are truncated: "0.1,0.2,0.1,0.2" with 300 and
        // 100 gives left 30, top 20, right 30 and bottom 20. A fraction outside [0, 1] gives 0.
        String value = getText(ini, key1, key2, null);
        if (value != null) {
            StringSplitter list = sTokenizer.init(value, ',');
            // Once the key exists, a new zero Rect replaces the passed one. A wrong field count
            // therefore returns all zeros rather than the default, and the caller's Rect is never
            // written.
            defaultValue = new Rect(EMPTY_RECT);
            if (list.countFields() == 4) {
                defaultValue.left = (int) (widthInPercentile * parseFraction(list
                        .nextToken()));
                defaultValue.top = (int) (heightInPercentile * parseFraction(list
                        .nextToken()));
                defaultValue.right = (int) (widthInPercentile * parseFraction(list
                        .nextToken()));
                defaultValue.bottom = (int) (heightInPercentile * parseFraction(list
                        .nextToken()));
            }
        }
        return defaultValue;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param maxValueInPercentile
     * @param buff
     * @return Rect
     */
    public static final Rect getPaddings(INIFile ini, String key1, String key2,
            int maxValueInPercentile, Rect buff) {
        return getPaddings(ini, key1, key2, maxValueInPercentile,
                maxValueInPercentile, buff);
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultRect
     * @return Rect
     */
    public static final Rect getPaddings(INIFile ini, String key1, String key2,
            Rect defaultRect) {
        String value = getText(ini, key1, key2, null);
        if (value != null) {
            StringSplitter list = sTokenizer.init(value, ',');
            // Same rules as the fractional overload, with whole numbers: "4,6.5,-2,x" gives left
            // 4, top 6, right 0 and bottom 0.
            defaultRect = new Rect(EMPTY_RECT);

            if (list.countFields() == 4) {
                defaultRect.left = parseNonNegativeInt(list.nextToken());
                defaultRect.top = parseNonNegativeInt(list.nextToken());
                defaultRect.right = parseNonNegativeInt(list.nextToken());
                defaultRect.bottom = parseNonNegativeInt(list.nextToken());
            }
        }
        return defaultRect;
    }

    /**
     * @param ini
     * @param key1
     * @return Drawable
     */
    public static final Drawable getStatedImages(INIFile ini, String key1) {
        return getStatedImages(ini, key1, "BG_IMAGES");
    }

    /**
     * @param ini
     * @param name
     * @param defaultValue
     * @return Drawable
     */
    public static final Drawable getStatedImages(INIFile ini, String name,
            Drawable defaultValue) {
        Drawable ret = getStatedImages(ini, name);
        return ret != null ? ret : defaultValue;
    }

    /**
     * @param ini
     * @param format
     * @param ninePatchImage
     * @return Drawable
     */
    public static final Drawable getStatedImages(INIFile ini, String format,
            String ninePatchImage) {

        return getStatedImages(ini, format, ninePatchImage, true);
    }

    /**
     * @param ini
     * @param format
     * @param imgFormat
     * @param canCache
     * @return Drawable
     */
    public static final Drawable getStatedImages(INIFile ini, String format,
            String imgFormat, boolean canCache) {
        Drawable drawable = null;
        StateListDrawable sld = null;

        // fmt names the group of per-state entries in sImageINIFile; each state image below is
        // read from it under its own key and parsed as a nine-patch config.
        String fmt = getText(ini, format, imgFormat, null);
        // The StateListDrawable cast needs the drawable cached under fmt to be one this method
        // stored. With canCache false the lookup is skipped and the whole list is rebuilt.
        if (fmt != null) {
            // 从缓存中获取，但不增加计数
            sld = (StateListDrawable) ThemeUtils$ResourceManager.getResourceManager()
                    .getDrawableIfCached(fmt, canCache);
            // 缓存中没有再创建
            if (sld == null) {
                INIFile img = ThemeUtils.sImageINIFile;
                Drawable pressOffSkin = getNinePatchImage(img, fmt,
                        "PRESSED_OFF", canCache);
                Drawable pressedOnSkin = getNinePatchImage(img, fmt,
                        "PRESSED_ON", canCache);
                Drawable normalOff = getNinePatchImage(img, fmt, "NORMAL_OFF",
                        canCache);
                Drawable normalOn = getNinePatchImage(img, fmt, "NORMAL_ON",
                        canCache);
                Drawable selected = getNinePatchImage(img, fmt, "SELECTED",
                        canCache);
                Drawable pressed = getNinePatchImage(img, fmt, "PRESSED",
                        canCache);
                Drawable focused = getNinePatchImage(img, fmt, "FOCUSED",
                        canCache);
                Drawable normal = getNinePatchImage(img, fmt, "NORMAL",
                		canCache);
                Drawable disabled = getNinePatchImage(img, fmt, "DISABLED",
                        canCache);
                // If none of the checked images load, nothing is cached and null is returned, so
                // the next call tries again.
                if (pressOffSkin != null || pressedOnSkin != null
                        || normalOff != null || normalOn != null
                        || pressed != null || normal != null
                        || focused != null || disabled != null) {
                    sld = new StateListDrawable();
                    // StateListDrawable uses the first added entry whose state set matches the
                    // current state, so reordering these calls changes which image is drawn.
                    sld.addState(DrawableStates.STATE_PRESSED_CHECKABLE_CHECKED,
                            pressedOnSkin);
                    sld.addState(DrawableStates.STATE_CHECKABLE_CHECKED,
                            normalOn);
                    sld.addState(DrawableStates.STATE_PRESSED_CHECKABLE,
                            pressOffSkin);
                    sld.addState(DrawableStates.STATE_CHECKABLE, normalOff);
                    sld.addState(DrawableStates.STATE_SELECTED, selected);
                    sld.addState(DrawableStates.STATE_PRESSED, pressed);
                    sld.addState(DrawableStates.STATE_FOCUSED, focused);
                    sld.addState(DrawableStates.STATE_ENABLED, normal);
                    sld.addState(DrawableStates.STATE_NONE, disabled);
                    drawable = sld;
                    // 缓存 drawable，不可缓存时只计数
                    ThemeUtils$ResourceManager.getResourceManager().putDrawableOrCount(
                            fmt, drawable, canCache);
                }
            }
        }
        // sld and drawable hold the same object whenever a list was built.
        return sld;
    }

    /**
     * @param ini
     * @param name
     * @param canCache
     * @return Drawable
     */
    public static final Drawable getStatedImages(INIFile ini, String name,
            boolean canCache) {
        return getStatedImages(ini, name, "BG_IMAGES", canCache);
    }

    /**
     * @param ini
     * @param name
     * @return Drawable
     */
    public static final Drawable getStatedImagesLand(INIFile ini, String name) {
        return getStatedImages(ini, name, "BG_IMAGES_LAND");
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return CharSequence
     */
    public static final CharSequence getText(INIFile ini, String key1,
            String key2, CharSequence defaultValue) {
        // A null literal passed as the default resolves to the String overload below, which is the
        // one the image getters use.
        String text = ini.getString(key1, key2);
        if (text == null || text.length() == 0) {
            return defaultValue;
        }
        return text;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return String
     */
    public static final String getText(INIFile ini, String key1, String key2,
            String defaultValue) {
        // Empty text counts as missing, so both null and "" return the default.
        String text = ini.getString(key1, key2);
        if (text == null || text.length() == 0) {
            text = defaultValue;
        }
        return text;
    }

    /**
     * @param ini
     * @param key1
     * @param key2
     * @param defaultValue
     * @return Typeface
     */
    public static final Typeface getTypeface(INIFile ini, String key1,
            String key2, Typeface defaultValue) {

        String path = ini.getString(key1, key2);

        if (path != null) {

            // Typeface 类别 使用数字[0,3]替代
            if (path.length() == 1 && Character.isDigit(path.codePointAt(0))) {

                // Digits other than 0 to 3 match no case and keep the default value.
                int style = Integer.parseInt(path);
                switch (style) {
                    case Typeface.NORMAL: // 普通
                        defaultValue = Typeface.DEFAULT;
                        break;
                    case Typeface.BOLD: // 粗体
                        defaultValue = Typeface.DEFAULT_BOLD;
                        break;
                    case Typeface.ITALIC: // 斜体
                        defaultValue = Typeface.defaultFromStyle(Typeface.ITALIC);
                        break;
                    case Typeface.BOLD_ITALIC: // 粗斜体
                        defaultValue = Typeface
                                .defaultFromStyle(Typeface.BOLD_ITALIC);
                        break;
                }
            } else {
                // Any other value is a font file relative to sImageResourcePath; a missing file,
                // an absent createFromFile method or a failing call all keep the default.
                if (fileExists(sImageResourcePath + path)) {
                    try {
                        Method createFromFile = Typeface.class.getMethod(
                                "createFromFile", String.class);
                        if (createFromFile != null) {
                            // createFromFile is static, so the receiver passed to invoke is
                            // ignored.
                            defaultValue = (Typeface) createFromFile.invoke(
                                    Typeface.class, sImageResourcePath + path);
                        }

                    } catch (NoSuchMethodException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        }
        return defaultValue;
    }
    
    
}
