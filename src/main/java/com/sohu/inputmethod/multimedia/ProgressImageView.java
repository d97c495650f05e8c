/*
 * Draws the image, then paints a half-transparent black rectangle over its top part. The rectangle
 * is sized by the last transferred and total pair passed to setProgress, which also triggers the
 * redraw.
 */
package com.sohu.inputmethod.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that shows a transfer's progress: the part not yet transferred is covered by a dark veil
 * that shrinks from the bottom up as the transfer goes on.
 */
public class ProgressImageView extends ImageView {
    private final Paint veilPaint = new Paint();
    private long transferred = 0;
    /**
     * Starts at 1 so that a view drawn before setProgress computes 0/1 and shows a full veil.
     */
    private long total = 1;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB value: black with alpha 0x80, about half opaque.
        veilPaint.setColor(0x80000000);
    }

    /**
     * setProgress(0, 1) veils the whole image; a size of 0 is treated as nothing transferred.
     */
    public void setProgress(long transferredSize, long allSize) {
        transferred = transferredSize;
        total = allSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ratio is capped at 1 so an overshoot cannot make the height negative. For example,
        // 30 of 120 gives 0.25 and the veil covers the top 75% of the height; a total of 0 or less
        // gives a full veil.
        float done = total > 0 ? Math.min(1f, (float) transferred / total) : 0f;
        canvas.drawRect(0, 0, getWidth(), getHeight() * (1f - done), veilPaint);
    }
}
