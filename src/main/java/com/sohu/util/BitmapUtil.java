/*
 * Decodes images at a reduced size, chosen as a power-of-two subsample, and combines a theme
 * preview with its code image. sampleSize picks the subsample for both decoders, and decodeFile
 * then scales its result exactly to the requested width.
 */
package com.sohu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Decodes file scaled to width, keeping the aspect ratio; null when the file is missing or
     * cannot be decoded.
     */
    public static Bitmap decodeFile(File file, int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        // The bounds pass leaves a non-positive size when the file is missing or is not an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Both size arguments are the width, so the subsample keeps the decoded width at least
        // width. For example, an image 1000 wide with width 240 gives 4, which decodes to about
        // 250 wide.
        opts.inSampleSize = sampleSize(width, opts.outWidth, opts.outWidth);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null || bitmap.getWidth() == width) {
            return bitmap;
        }
        // Example: a 250 x 375 decode for width 240 gives round(375 * 240 / 250) = 360. Math.max
        // keeps a very flat image at least 1 pixel high.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same bitmap, which must not be recycled in that case.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes stream, an image of width x height, subsampled by a power of two so that its
     * longer side stays at least desiredSize.
     */
    public static Bitmap decodeFileStream(InputStream stream, int desiredSize, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(desiredSize, width, height);
        return BitmapFactory.decodeStream(stream, null, opts);
    }

    /**
     * The theme preview with the dim code (QR image) to its right, the code scaled to a square
     * of side ratio and centred vertically; ratio is the preview's shorter side.
     */
    public static Bitmap mergecandidatePreview_Dimcode(Bitmap preview, Bitmap dimcode, float ratio) {
        int side = Math.round(ratio);
        Bitmap merged = Bitmap.createBitmap(preview.getWidth() + side,
                Math.max(preview.getHeight(), side), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(preview, 0, 0, null);
        // Example: a 300 x 120 preview with ratio 120 gives a 420 x 120 bitmap, with the code
        // drawn at top 0.
        int top = (merged.getHeight() - side) / 2;
        canvas.drawBitmap(dimcode, null,
                new Rect(preview.getWidth(), top, preview.getWidth() + side, top + side), null);
        return merged;
    }

    /**
     * The largest power of two that keeps the longer side of width x height at least size.
     */
    private static int sampleSize(int size, int width, int height) {
        int longer = Math.max(width, height);
        int sample = 1;
        // Example: with a longer side of 2000 and size 400, 1000 and 500 are at least 400 but 250
        // is not, so the subsample is 4.
        while (longer / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }
}
