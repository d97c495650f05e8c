/*
 * Drives the fade-out of a vertical scroll bar. scheduleFade cancels any fade already queued
 * through the scroll view's controller, then re-posts this runnable on the scroll view after the
 * delay. When run fires at or after startTime, it sets interpolator key frames going from alpha
 * 255 now to 0 after fadeDuration, moves state from its initial 0 to 2, and invalidates the view
 * so the next draw can read the interpolated alpha. The paint uses a black-to-transparent gradient
 * with DST_OUT, which erases drawn pixels in proportion to the gradient's opacity.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Interpolator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ScrollBarDrawable;

import com.evrovan.inputmethod.mi.VerticalScrollView;

public class ScrollBarFader implements Runnable {
    public int state;
    public long startTime;
    public int fadeDelay;
    public Shader gradient;
    public int fadeDuration;
    public boolean active;
    public final Paint paint;
    public ScrollBarDrawable scrollBarHelper;
    public float[] alphas;
    public int scrollBarSize;
    final VerticalScrollView scrollView;
    public final Matrix matrix;
    public View view;
    public final Interpolator interpolator;
    private final float[] fullAlpha = {
        255.0f
    };
    private final float[] zeroAlpha = {
        0.0f
    };
    
    public ScrollBarFader(VerticalScrollView scrollViewIn, ViewConfiguration viewConfigIn, View viewIn) {
        scrollView = scrollViewIn;
        // One value per key frame and two key frames, which are the start and end of the fade.
        interpolator = new Interpolator(1, 2);
        state = 0;
        scrollBarSize = viewConfigIn.getScaledScrollBarSize();
        fadeDelay = ViewConfiguration.getScrollDefaultDelay();
        fadeDuration = ViewConfiguration.getScrollBarFadeDuration();
        paint = new Paint();
        matrix = new Matrix();
        // The gradient spans one unit vertically, and CLAMP repeats its end colours outside that
        // unit.
        gradient = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        scrollBarHelper = new ScrollBarDrawable();
        view = viewIn;
    }
    
    public void scheduleFade(long delay) {
        // Nothing is posted when the scroll view has no controller.
        if (VerticalScrollView.getScrollBarController(scrollView) != null) {
            VerticalScrollView.getScrollBarController(scrollView).cancelFade();
            scrollView.postDelayed(ScrollBarFader.this, delay);
        }
    }
    
    public boolean cancelFade() {
        scrollView.removeCallbacks(this);
        return true;
    }
    
    @Override
    public void run() {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // A run before startTime changes nothing and does not re-post itself.
        if (currentTime >= startTime) {
            // setKeyFrame takes int times, so the clock is narrowed. For example, with
            // fadeDuration 250 the fade runs from startTimeInt to startTimeInt + 250.
            int startTimeInt = (int)currentTime;
            Interpolator interpolator = this.interpolator;
            interpolator.setKeyFrame(0, startTimeInt, fullAlpha);
            interpolator.setKeyFrame(1, startTimeInt + fadeDuration, zeroAlpha);
            state = 2;
            view.invalidate();
        }
        
    }
}
