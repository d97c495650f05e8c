/*
 * Decodes images from files at a size bounded by the screen, and writes bitmaps back out in a
 * format picked from the file name.
 */
package com.sohu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapManager {
    /**
     * Decodes the image at path subsampled by a power of two until it fits the screen's longer
     * side; null when it cannot be decoded.
     */
    public static Bitmap getAppropriateBitmapFromFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This pass reads only the bounds. A file that cannot be decoded leaves outWidth and
        // outHeight at most 0, so the loop never runs and the full decode returns null.
        BitmapFactory.decodeFile(path, opts);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int limit = Math.max(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > limit) {
            // Example: for a 4000 x 3000 image on a 1080 x 1920 screen, 4000 and 2000 exceed 1920
            // but 1000 does not, so the sample size is 4 and the result is about 1000 x 750.
            sampleSize *= 2;
        }
        return getAppropriateBitmapWithSampleSize(path, sampleSize);
    }

    /**
     * Decodes the image at path with the given inSampleSize; null when it cannot be decoded.
     */
    public static Bitmap getAppropriateBitmapWithSampleSize(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Writes bitmap to path, as PNG when the name ends in .png and as JPEG otherwise; a write
     * failure is ignored.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG quality; PNG is lossless and ignores the value.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
        } finally {
            // out is still null when the file could not be opened.
            StreamUtil.closeStream(out);
        }
    }
}
