/*
 * Runs a double-buffered "push" transition between two same-size ARGB bitmaps. The caller sets the
 * size, renders the new content into the bitmap returned by nextBuffer(true), and picks a
 * direction with selectDirection or selectAnimation. It then calls startAnimation and calls draw
 * each frame while draw returns true. In draw, the out animation moves the previous bitmap and the
 * in animation moves the current one on top of it. A direction must be selected before
 * startAnimation, and setSize must allocate buffers before draw shows anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.evrovan.inputmethod.mi.R;

public class PushAnimationHelper {
    /**
     * Reused for every frame to avoid allocating one per draw.
     */
    private Transformation transformation = new Transformation();

    private Bitmap[] bitmaps = new Bitmap[2];

    /**
     * Slot of the current, incoming bitmap. The other slot holds the previous content that
     * animates out.
     */
    private int bitmapIndex = 0;

    private Animation inAnimation;

    private Animation outAnimation;

    private Animation leftInAnimation;

    private Animation rightInAnimation;

    private Animation upInAnimation;

    private Animation downInAnimation;

    private Animation leftOutAnimation;

    private Animation rightOutAnimation;

    private Animation upOutAnimation;

    private Animation downOutAnimation;

    private Context context;

    private int width;

    private int height;

    public PushAnimationHelper(Context contextP) {
        this.context = contextP;
    }

    /**
     * A start time of -1 makes the animation take its start from the first getTransformation call,
     * so it begins at the next draw. Initialization uses the width and height current at the first
     * start only.
     */
    private void resetAnimation(Animation animation) {
        animation.reset();
        animation.setStartTime(-1);
        if (!animation.isInitialized()) {
            animation.initialize(width, height, width, height);
        }
    }

    /**
     * Only the matrix part of the transformation is applied. The return value is true while the
     * animation has frames left at the current animation clock.
     */
    private boolean drawAnimationFrame(Canvas canvas, Animation animation,
            Bitmap bitmap) {
        long current = AnimationUtils.currentAnimationTimeMillis();
        boolean more = animation.getTransformation(current, transformation);
        canvas.drawBitmap(bitmap, transformation.getMatrix(), null);
        return more;
    }

    /**
     * With swap true the index flips, so the caller draws into the other buffer. For example, if
     * index 0 becomes 1, bitmaps[1] is returned and later animates in while bitmaps[0] animates
     * out.
     */
    public Bitmap nextBuffer(boolean swap) {
        if (swap) {
            bitmapIndex = (bitmapIndex + 1) % 2;
        }
        return bitmaps[bitmapIndex];
    }

    /**
     * Zeroing the size ensures the next setSize with any positive dimensions allocates fresh
     * bitmaps.
     */
    public void reset() {
        this.width = 0;
        this.height = 0;
        if (bitmaps[0] != null) {
            bitmaps[0].recycle();
        }
        if (bitmaps[1] != null) {
            bitmaps[1].recycle();
        }
        bitmaps[0] = null;
        bitmaps[1] = null;
    }

    /**
     * Reallocates only when the size actually changes, so repeated calls with the same size keep
     * the buffers and their content. A zero or negative dimension leaves both buffers null, and
     * draw then returns false.
     */
    public void setSize(int widthP, int heightP) {
        if (widthP != this.width || heightP != this.height) {
            this.width = widthP;
            this.height = heightP;
            if (bitmaps[0] != null) {
                bitmaps[0].recycle();
            }
            if (bitmaps[1] != null) {
                bitmaps[1].recycle();
            }
            if (widthP > 0 && heightP > 0) {
                bitmaps[0] = Bitmap.createBitmap(widthP, heightP, Config.ARGB_8888);
                bitmaps[1] = Bitmap.createBitmap(widthP, heightP, Config.ARGB_8888);
            } else {
                bitmaps[0] = null;
                bitmaps[1] = null;
            }
        }
    }

    /**
     * Each direction's in/out pair is loaded on first use and then cached. A gesture other than
     * LEFT, RIGHT, TOP or BOTTOM keeps the previously selected pair; if no pair was ever selected,
     * inAnimation is null and the listener call throws NullPointerException. Only the in animation
     * gets the listener.
     */
    public void selectAnimation(int gestureP, AnimationListener listeverP) {
        switch (gestureP) {
            case Gravity.LEFT:
                if (leftInAnimation == null) {
                    leftInAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_left_in);
                    leftOutAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_left_out);
                }
                this.inAnimation = leftInAnimation;
                this.outAnimation = leftOutAnimation;
                break;
            case Gravity.RIGHT:
                if (rightInAnimation == null) {
                    rightInAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_right_in);
                    rightOutAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_right_out);
                }
                this.inAnimation = rightInAnimation;
                this.outAnimation = rightOutAnimation;
                break;
            case Gravity.TOP:
                if (upInAnimation == null) {
                    upInAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_up_in);
                    upOutAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_up_out);
                }
                this.inAnimation = upInAnimation;
                this.outAnimation = upOutAnimation;
                break;
            case Gravity.BOTTOM:
                if (downInAnimation == null) {
                    downInAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_down_in);
                    downOutAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.push_down_out);
                }
                this.inAnimation = downInAnimation;
                this.outAnimation = downOutAnimation;
                break;
        }
        this.inAnimation.setAnimationListener(listeverP);
    }
    
    private String tag;
    
    public void setTag(String tagP) {
        this.tag = tagP;
    }

    /**
     * Horizontal maps to LEFT when reversed and RIGHT otherwise. Vertical maps to TOP when
     * reversed and BOTTOM otherwise.
     */
    public void selectDirection(boolean horizontally, boolean reverse,
            AnimationListener listener) {
        int direction;
        if (horizontally) {
            direction = reverse ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            direction = reverse ? Gravity.TOP : Gravity.BOTTOM;
        }
        this.selectAnimation(direction, listener);
    }

    /**
     * The outgoing bitmap is drawn first so the incoming one ends up on top. The results are
     * OR-ed, so draw keeps returning true until both animations finish. With no in animation, the
     * current bitmap is drawn unmoved at the origin.
     */
    public boolean draw(Canvas canvas) {
        boolean more = false;
        Bitmap bitmap = this.bitmaps[this.bitmapIndex];
        Bitmap bitmapTo = this.bitmaps[(this.bitmapIndex + 1) % 2];
        if (bitmap == null || bitmapTo == null) {
            return false;
        }
        if (outAnimation != null) {
            more |= drawAnimationFrame(canvas, this.outAnimation, bitmapTo);
        }
        if (inAnimation != null) {
            more |= drawAnimationFrame(canvas, this.inAnimation, bitmap);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return more;
    }

    /**
     * 开始动画。
     */
    public void startAnimation() {
        // Both animations must already be selected, because resetAnimation dereferences them.
        resetAnimation(this.outAnimation);
        resetAnimation(this.inAnimation);
    }

    /**
     * After this, draw only paints the current bitmap and returns false. The cached per-direction
     * animations stay loaded for the next selection.
     */
    public void clearAnimations() {
        this.inAnimation = null;
        this.outAnimation = null;
    }
}
