/*
 * Scrolls a single VerticalCandidateView child inside a padded viewport, either pixel by pixel
 * with drag, fling and spring-back animations, or, when vertical scrolling is off, by turning
 * swipe velocity into page moves on the candidate view. onInterceptTouchEvent watches for movement
 * past the touch slop and sets touchState to 1; onTouchEvent then applies drag deltas through
 * scrollBy and, on release, decides whether to fling, spring back or only restart the scroll bar
 * fade. Every animated scroll passes through animateScroll into a Scroller that computeScroll
 * replays frame by frame via scrollTo, which clamps to the content unless scrollEnabled allows
 * overscroll. A ScrollBarFader holds the scroll bar state (0 hidden, 1 opaque, 2 fading) that the
 * fade methods set and drawScrollBar reads. The candidate view must be bound through
 * bindCandidateView or setCandidateView before the fling, page and spring-back paths run.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollBarDrawable;
import android.widget.Scroller;

import unnamed.DrawableStates;
import unnamed.ScrollBarFader;
import unnamed.ScrollViewRunner;

public class VerticalScrollView extends FrameLayout
{
    /**
     * Horizontal travel counted during the current gesture; it is reset on ACTION_DOWN and
     * compared with MIN_SCROLL_TRIGGER on release in symbol view.
     */
    protected float accumulatedX;

    /**
     * Vertical travel of the current gesture. Each applied drag delta adds to it, the release
     * check compares it with MIN_SCROLL_TRIGGER, and fling uses it to damp long, fast scrolls.
     */
    protected float accumulatedY;
    /**
     * Set true on ACTION_DOWN in onInterceptTouchEvent, and cleared once a drag starts or the
     * gesture ends. It is read from outside through isAllowLongPress.
     */
    private boolean allowLongPress;
    private VerticalCandidateView candidateView;
    /**
     * When positive, onMeasure uses this as the view height in place of the height from the
     * measure spec; -1 keeps the spec height.
     */
    public int coreViewHeight = -1;

    /**
     * Minimum absolute release velocity in pixels per second; a fling starts only when the tracked
     * velocity is strictly greater than this.
     */
    protected int minFlingVelocity;

    protected float offsetX;

    /**
     * Fractional pixel left over when a drag delta is truncated to int for scrollBy. It is added
     * to the next delta so slow drags are not lost.
     */
    protected float offsetY;

    /**
     * When true, scrollTo passes coordinates through unclamped, so the content can be overscrolled
     * and later pulled back by springBack. When false, scrollTo clamps to the content bounds.
     */
    protected boolean scrollEnabled;

    protected int overScrollMode;
    private float lastX;
    private float lastY;
    private Runnable longPressTask;
    private int maxFlingVelocity;
    private int paddingHorizontal;
    private int paddingVertical;

    private int longPressTimeout;
    
    private ScrollBarFader scrollBarHelper;

    private Scroller scroller;
    /**
     * 0 draws the thumb at the right edge inside the padding and 1 at the left edge; drawScrollBar
     * treats any other value as 0.
     */
    private int scrollbarPosition;

    private float startX;
    private float startY;
    private int touchSlop;
    /**
     * 0 means idle or undecided; 1 means a drag or scroll gesture belongs to this view, so
     * onInterceptTouchEvent returns true.
     */
    private int touchState;
    /**
     * True selects pixel scrolling with the animated scroller; false makes releases and page calls
     * step the candidate view's pages instead.
     */
    private boolean verticalScrollable;
    /**
     * Height from the last onMeasure. It is the largest distance a single fling or flingToEdge
     * will travel.
     */
    private int viewHeight;
    public int floatWindowHeight = -1;//浮动窗口高度

    public VerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrollbarPosition = 0;
        minFlingVelocity = 600;
        touchState = 0;
        allowLongPress = true;
        candidateView = null;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Padding sums are cached once here, and onMeasure uses these cached values when it sizes
        // the child.
        paddingVertical = getPaddingBottom() + getPaddingTop();
        paddingHorizontal = getPaddingLeft() + getPaddingRight();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        // Besides clearing the flag, this runs setScrollbarFadingEnabled, which creates
        // scrollBarHelper. animateScroll and the touch handlers rely on it being non-null after
        // construction.
        setCanScrollVertical(false);
        // With no candidate yet the range is 0, so scrollEnabled starts false.
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Posted on ACTION_DOWN after the long-press timeout and removed by cancelLongPressTask
        // once a drag begins.
        longPressTask = new ScrollViewRunner(this);
    }

    /**
     * Obtains the VelocityTracker lazily on the first event of a gesture; recycleVelocityTracker
     * releases it at the end so the next gesture starts empty.
     */
    private void trackVelocity(MotionEvent event)
    {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Minimum travel in pixels, measured as accumulatedX or accumulatedY, before a release can
     * count as a fling.
     */
    private static final float MIN_SCROLL_TRIGGER = 25.0F;

    // Debug output is disabled.
    private static void log(String msg) {
    }
    
    /**
     * True when a content-forward delta is larger than the distance still left before the content
     * bottom. For example, a delta of 50 with 30 remaining returns true.
     */
    private boolean exceedsScrollRange(float deltaY)
    {
        boolean exceeds = false;
        if (deltaY > remainingScrollY())
        {
            exceeds = true;
        }
        return exceeds;
    }

    public static boolean isAllowLongPress(VerticalScrollView verticalScrollView)
    {
        return verticalScrollView.allowLongPress;
    }

    public static VerticalCandidateView candidateViewOf(VerticalScrollView verticalScrollView)
    {
        return verticalScrollView.candidateView;
    }

    /**
     * Animates one viewport-height step toward the bottom or the top, clamped at the content edge.
     * It starts only when no animation is running, no candidate update is pending and the content
     * is taller than this view, and it returns whether an animation started.
     */
    private boolean flingToEdge(boolean toBottom) {
        boolean started = false;
        if (scroller.isFinished()
                && !candidateView.pendingUpdate) {
            int mInnerViewHeight = candidateView.getMeasuredHeight();
            int mViewHeight = getMeasuredHeight();
            if (mViewHeight < mInnerViewHeight) {
                // The step starts as a full viewport height, minus any positive offset the
                // candidate view reports for this direction.
                float distance = viewHeight;
                int bottomBase = getScrollY();// adjust the bottom edge
                if (toBottom) {
                    float offset = candidateView.getScrollOffset(distance,
                            toBottom);
                    if (offset > 0.0f) {
                        distance -= offset;
                    }
                    // Going down, if the step would pass the content bottom on the last page, it
                    // is shortened to end exactly at the bottom and the arrows are updated.
                    if (bottomBase + distance + mViewHeight >= mInnerViewHeight
                            && candidateView.isLastPage()) {
                        distance = mInnerViewHeight - bottomBase - mViewHeight;
                        candidateView.updateArrows(true, false);
                    }
                } else {
                    float offset = candidateView.getScrollOffset(distance,
                            toBottom);
                    if (offset > 0.0f) {
                        distance -= offset;
                    }
                    // Going up, the step cannot exceed the current scrollY, so the animation stops
                    // at 0.
                    if (distance >= bottomBase) {
                        distance = bottomBase;
                        candidateView.updateArrows(false, true);
                    }
                }

                final float absDistance = Math.abs(distance);
                // Duration is 5 ms per 1.5 px, capped at 2500 ms. For a distance of 300: 300/1500
                // = 0.2, 1000*0.2 = 200, times 5 gives 1000 ms. For 800 the result is 2665, which
                // is capped to 2500.
                final float absOffset = Math.abs(absDistance / 1500f);
                final int absTime = Math.round(1000 * absOffset) * 5;

                int targetTime;
                if (absTime == 0) {
                    targetTime = (int) Math.abs(absDistance);
                } else if (absTime > 2500f) {// max 2500msec
                    targetTime = 2500;
                } else {
                    targetTime = absTime;
                }

                // The distance is passed as a positive dy when moving down and a negative dy when
                // moving up.
                animateScroll(0, bottomBase, 0, (int) (toBottom ? absDistance
                        : -absDistance), targetTime);// scroll to the edge
                invalidate();

                started = true;
            }
        }
        return started;
    }
    
    private VelocityTracker velocityTracker;
    public static ScrollBarFader getScrollBarController(VerticalScrollView slidingMenuScrollView)
    {
        return slidingMenuScrollView.scrollBarHelper;
    }

    /**
     * Distance from the bottom of the viewport to the bottom of the content, never negative, and 0
     * with no candidate. For inner height 1000, scrollY 300 and height 400 it returns 300.
     */
    private float remainingScrollY()
    {
        float f = 0.0F;
        if (candidateView != null)
        {
            int scrollY = getScrollY();
            int height = getHeight();
            int innerHeight = candidateView.getMeasuredHeight();
            f = Math.max(0, innerHeight - (scrollY + height));
        }
        return f;
    }

    private void recycleVelocityTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void ensureScrollBarHelper()
    {
        if (scrollBarHelper == null)
        {
            scrollBarHelper = new ScrollBarFader(this, ViewConfiguration.get(getContext()), this);
        }
    }

    /**
     * Shows the scroll bar for four times the normal fade delay; resumeScroll uses it.
     */
    private boolean flashScrollBar()
    {
        boolean shown = false;
        if (scrollBarHelper != null)
            shown = fadeInScrollBar(scrollBarHelper.fadeDelay * 4, true);
        return shown;
    }

    /**
     * Largest scrollY that keeps the content filling the view. Inner 1000 in a 400 px view gives
     * 600; shorter content gives 0.
     */
    public int getScrollRange()
    {
        int range = 0;
        if (candidateView != null)
        {
            int height = getHeight();
            range = Math.max(0, candidateView.getMeasuredHeight() - height);
        }
        return range;
    }

    /**
     * Clamps value to [0, scrollRange - margin], where margin is the viewport size and scrollRange
     * the content size. Any negative value, or content no larger than the viewport, gives 0. For
     * value 700, margin 400 and range 1000 the result is 600.
     */
    public int clampScroll(int value, int margin, int scrollRange)
    {
        if (margin >= scrollRange || value < 0)
        {
            value = 0;
            return value;
        }
        else if (value + margin > scrollRange) {
        	value = scrollRange - margin;
        }
        return value;
    }

    /**
     * Looks the candidate view up among this view's descendants by id, so it only finds it after
     * the children exist.
     */
    public void bindCandidateView(int viewId)
    {
        candidateView = (VerticalCandidateView)findViewById(viewId);
    }

    /**
     * Turns a release into an animated scroll. deltaY is the finger displacement since ACTION_DOWN
     * and velocityY is in px/s, where positive means the finger moved down. Nothing animates while
     * the candidate view has a pending update or the content fits the view; the scroll bar fade is
     * restarted instead.
     */
    protected void fling(int deltaY, int velocityY) {
        abortScroll(true);
        if (candidateView.pendingUpdate) {
            if (!fadeScrollBarNow()) {
                invalidate();
            }
            return;
        }
        int mInnerViewHeight = candidateView.getMeasuredHeight();
        int mViewHeight = getMeasuredHeight();
        if (mViewHeight >= mInnerViewHeight) {
            if (!fadeScrollBarNow()) {
                invalidate();
            }
            return;
        }
        int absVelocityY = Math.abs(velocityY);
        int maxFilingVelocity = 2500;
        int minFilingVelocity = 250;
        // Velocity magnitude is forced into [250, 2500] while its sign is kept.
        if (absVelocityY > maxFilingVelocity) {
            if (velocityY >= 0) {
                absVelocityY = velocityY = maxFilingVelocity;
            } else {
                absVelocityY = maxFilingVelocity;
                velocityY = -maxFilingVelocity;// limits the velocity
            }

        } else if (absVelocityY < minFilingVelocity) {
            velocityY = velocityY >= 0 ? minFilingVelocity : -minFilingVelocity;
            absVelocityY = minFilingVelocity;
        }
        deltaY = Math.abs(deltaY);
        // Distance = (|deltaY| + |v| * min(1, |deltaY|/height)) * 0.14. For deltaY -200, v -1800
        // and height 400: ratio 0.5, raw 200 + 900 = 1100, distance 154.
        final float ratio = Math.min(1.0f, deltaY * 1.0f / mViewHeight);
        final float rawDistance = deltaY + absVelocityY * ratio;
        float absDistance = rawDistance * 0.14f;

        if (absDistance > viewHeight) {// limits the distance
            absDistance = viewHeight;
        }

        int bottomBase = getScrollY();// adjust the bottom edge

        // A downward finger moves the content toward its top, so the distance cannot exceed
        // scrollY. An upward finger is limited so the view ends at the content bottom.
        if (velocityY > 0) {
            if (absDistance > bottomBase) {
                absDistance = bottomBase;
            }
        } else {
            if (bottomBase + absDistance + mViewHeight >= mInnerViewHeight) {
                // guarantee that the inner view has been scrolled to the bottom
                absDistance = mInnerViewHeight - bottomBase - mViewHeight;
            }
        }
        // Distances of 30 px or less, including negative ones left after edge clamping, are not
        // animated; only the scroll bar fade restarts.
        if (absDistance <= 30f) {
            if (!fadeScrollBarNow()) {
                invalidate();
            }
            return;
        }

        absDistance = Math.abs(absDistance);
        // Damping applies only when the distance already equals a full viewport and this gesture
        // dragged more than half a viewport.
        if (absDistance >= viewHeight && accumulatedY > viewHeight / 2) {// damping the scrolling while speed is high
            absDistance -= accumulatedY / 2;
        }

        // Duration is 5 ms per millisecond of travel at the clamped speed, capped at 2500. For 154
        // px at 1800 px/s: 0.0856 s rounds to 86, giving 430 ms.
        final float absTime = Math.abs(absDistance / absVelocityY);
        int targetTime = Math.round(absTime * 1000) * 5;

        if (targetTime == 0) {
            targetTime = (int) Math.abs(absDistance);
        } else if (targetTime > 2500) {// max 2500msec
            targetTime = 2500;
        }

        // A finger moving down (positive velocity) scrolls toward the top, so dy is negative. For
        // the traced example dy is +154.
        animateScroll(0, bottomBase, 0, (int) (velocityY > 0 ? -absDistance
                : absDistance), targetTime);// scroll to the edge
        invalidate();
    }

    /**
     * The third and fourth arguments are handed to Scroller.startScroll as the x and y distance to
     * travel, not as speeds. The scroll bar is kept visible for the animation time plus the
     * fader's delay.
     */
    public void animateScroll(int x, int y, int velocityX, int velocityY, int time)
    {
        log("myStartScroll");
        scroller.startScroll(x, y, velocityX, velocityY, time);
        showScrollBar(scrollBarHelper.fadeDelay + time);
    }

    /**
     * Draws the thumb in scrolled canvas coordinates so it stays fixed to the viewport. State 2
     * takes its alpha from the fader's interpolator and returns to 0 when the interpolation ends;
     * state 1 draws fully opaque; state 0 draws nothing.
     */
    protected final void drawScrollBar(Canvas canvas)
    {
        ScrollBarFader slidingMenuScrollBarController = scrollBarHelper;
        int state;
        if (slidingMenuScrollBarController != null)
        {
            state = slidingMenuScrollBarController.state;
            if (state != 0)
            {
                boolean animating = false;
                if (state == 2)
                {
                    // The one-element array receives the interpolated alpha each frame.
                    if (slidingMenuScrollBarController.alphas == null)
                        slidingMenuScrollBarController.alphas = new float[1];
                    float af[] = slidingMenuScrollBarController.alphas;
                    if (slidingMenuScrollBarController.interpolator.timeToValues(af) == Interpolator.Result.FREEZE_END)
                        slidingMenuScrollBarController.state = 0;
                    else
                        slidingMenuScrollBarController.scrollBarHelper.setAlpha(Math.round(af[0]));
                    animating = true;
                }
                else
                {
                    slidingMenuScrollBarController.scrollBarHelper.setAlpha(255);
                }
                int contentWidth = getWidth() -getPaddingLeft()-getPaddingRight();
                int bottomEdge = getHeight() -getPaddingBottom();
                ScrollBarDrawable scrollBarDrawable = slidingMenuScrollBarController.scrollBarHelper;
                int xOffset = getScrollX();
                int yOffset = getScrollY();
                // If the drawable reports no thumb width, the fader's scrollBarSize is used
                // instead.
                int thumbWidth = scrollBarDrawable.getSize(true);

                if (thumbWidth <= 0)
                    thumbWidth = slidingMenuScrollBarController.scrollBarSize;
                // Content height, scroll offset and viewport height set the thumb's length and
                // position on the track.
                scrollBarDrawable.setParameters(getContentHeight(),getCurrentScrollY(), getViewportHeight(),true);
                int left;
                switch (scrollbarPosition)
                {
                default:
                case 0 /* '\0' */:
                    left = (xOffset + getPaddingLeft() + contentWidth) - thumbWidth;
                    break;

                case 1 /* '\001' */:
                	left = xOffset + getPaddingLeft();
                    break;
                }
                // Adding scrollY to top and bottom cancels the canvas scroll, so the bar spans the
                // padded viewport whatever the scroll position.
                int top = yOffset + getPaddingTop();
                int right = left + thumbWidth;
                int bottom = bottomEdge + yOffset;
                drawThumb(canvas, scrollBarDrawable, left, top, right, bottom);
                // While fading, only the thumb rectangle is invalidated, which asks for the next
                // alpha frame.
                if (animating)
                    invalidate(left, top, right, bottom);
            }
        }
        return;
    }

    protected void drawThumb(Canvas canvas, ScrollBarDrawable scrollBarDrawable, int i, int j, int k, int l)
    {
        scrollBarDrawable.setBounds(i, j, k, l);
        scrollBarDrawable.draw(canvas);
    }

    /**
     * Acts only while an animation is running. It first tells the candidate view whether to force
     * an arrow status update, then stops the scroller at its current position.
     */
    public void abortScroll(boolean updateStatus)
    {
        if (!scroller.isFinished())
        {
            candidateView.setForceUpdateArrowStatus(updateStatus);
            scroller.abortAnimation();
        }
    }

    /**
     * Makes the bar fully visible (state 1) and schedules its fade after delay ms. It returns
     * false, changing nothing, when there is no fader, fading is inactive or the vertical scroll
     * bar is disabled. The ScrollBarDrawable is created here on first use.
     */
    protected boolean fadeInScrollBar(int delay, boolean invalidateNow)
    {
        boolean shown = true;

        ScrollBarFader slidingMenuScrollBarController = scrollBarHelper;
        if (slidingMenuScrollBarController == null || !slidingMenuScrollBarController.active)
            shown = false;
        else
        {
            slidingMenuScrollBarController = scrollBarHelper;
            if (slidingMenuScrollBarController.scrollBarHelper == null)
                slidingMenuScrollBarController.scrollBarHelper = new ScrollBarDrawable();
            if (!isVerticalScrollBarEnabled())
                shown = false;
            else
            {
                if (invalidateNow)
                    invalidate();
                // keep a freshly shown scroll bar visible for at least 750ms
                if (slidingMenuScrollBarController.state == 0)
                    delay = Math.max(750, delay);
                slidingMenuScrollBarController.startTime = AnimationUtils.currentAnimationTimeMillis() + delay;
                slidingMenuScrollBarController.state = 1;
                scrollBarHelper.scheduleFade(delay);
            }
        }
        return shown;
    }

    protected int getCurrentScrollY()
    {
        return getScrollY();
    }

    /**
     * Height inside the top and bottom padding; canScrollVertically and the scroll bar thumb use
     * it as the visible extent.
     */
    protected int getViewportHeight()
    {
        return (getHeight() -getPaddingTop() ) - getPaddingBottom();
    }

    /**
     * Moves toward the start. In vertical mode it animates one viewport up through flingToEdge;
     * otherwise it delegates to the candidate view's movePrevious with both flags. It returns
     * false when no candidate view is bound.
     */
    public final boolean scrollByPage(boolean flag, boolean flag1)
    {
        boolean result = false;
        if (candidateView != null)
        {
            if (verticalScrollable)
            {
                candidateView.onScrollStopped();
                result = flingToEdge(false);
            }
            else
            {
                result = candidateView.movePrevious(flag, flag1);
            }
        }
        return result;
    }

    /**
     * Maps only the sign of a release velocity to a candidate page move, and ignores 0. In symbol
     * view negative calls scrollPreviousPage and positive calls scrollPrevious; otherwise negative
     * calls scrollNext and positive calls scrollNextPage.
     */
    public void flingByVelocity(int velocity)
    {
        if (velocity != 0 && candidateView != null)
        {
            if (candidateView.isSymbolView())
            {
                if (velocity < 0)
                    candidateView.scrollPreviousPage();
                else
                    candidateView.scrollPrevious();
            }
            else if (velocity < 0)
                candidateView.scrollNext();
            else
                candidateView.scrollNextPage();
        }
    }

    /**
     * Only meaningful when scrollEnabled, since otherwise scrollTo already clamps. The upper limit
     * subtracts only the bottom padding. For inner 1000, height 400 and bottom padding 0, scrollY
     * above 600 or below 0 counts as overscrolled.
     */
    public boolean isOverScrolled()
    {
        boolean overScrolled = false;
        if (scrollEnabled)
        {
            if (candidateView != null)
            {
                int height = getHeight();
                int paddingBottom = getPaddingBottom();
                int maxScrollY = candidateView.getMeasuredHeight() -(height - paddingBottom);
                int scrollY = getScrollY();
                if (scrollY < 0 || scrollY > maxScrollY)
                    overScrolled = true;
            }
        }
        return overScrolled;
    }

    /**
     * Moves toward the end. In vertical mode it animates one viewport down through flingToEdge;
     * otherwise it returns whether the candidate view's moveNext succeeded.
     */
    public final boolean scrollDownPage(boolean flag, boolean flag1)
    {
        boolean result = false;
        if (candidateView != null)
        {
        	if(verticalScrollable)
        	{
                candidateView.onScrollStopped();
                result = flingToEdge(true);
        	}
        	else
        	{
                if (candidateView.moveNext(flag, flag1))
                {
                    result = true;
                }
        	}
        }
        return result;
    }

    /**
     * Animates the content back inside its bounds over 250 ms and requires a bound candidate view.
     * For scrollY -40 it travels +40 to 0; above the maximum it travels back to the maximum;
     * inside the bounds it starts a zero-length animation, which still shows the scroll bar.
     */
    public void springBack()
    {
        int distance;
        abortScroll(true);
        int scrollY = getScrollY();
        if (scrollY < 0)
            distance = -scrollY;// scroll to top
        else
        {
            int maxScrollY = candidateView.getMeasuredHeight() - (getHeight() - getPaddingBottom() - getPaddingTop());
            if (scrollY > maxScrollY)// scroll to bottom
                distance = maxScrollY - scrollY;
            else
                distance = 0;
        }
        animateScroll(0, scrollY, 0, distance, 250);// 250msec
    }

    protected boolean showScrollBar(int delay)
    {
        return fadeInScrollBar(delay, true);
    }

    /**
     * A range of 0 means nothing scrolls. Downward checks treat range - 1 as the end, so for range
     * 600 a scrollY of 599 already reports no further scrolling.
     */
    @Override
    public boolean canScrollVertically(int direction)
    {
        int scrollY = getCurrentScrollY();
        int range = getContentHeight() -getViewportHeight();
        boolean canScroll = true;
        if (range == 0)
            canScroll = false;
        else if (direction < 0)
        {
            if (scrollY <= 0)
                canScroll = false;
        }
        else if (scrollY >= range - 1)
            canScroll = false;
        return canScroll;
    }

    /**
     * Each frame of a running animation moves to the scroller's current position through the
     * overridden scrollTo and posts another redraw, until computeScrollOffset returns false.
     */
    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public VerticalCandidateView getCandidateView()
    {
        return candidateView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Without a candidate view the default drawing is used. Otherwise only the first child is
        // drawn, clipped to the padded viewport in scrolled coordinates, and the scroll bar is
        // drawn after restore so the clip does not cut it.
        if (getChildCount() <= 0 || candidateView == null)
            super.dispatchDraw(canvas);
        else
        {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // rightBound and bottomBound are the scrolled origin plus the size minus both
            // paddings. For width 300, paddings 10 and 10 and scrollX 0, rightBound is 280 and the
            // clip's right edge is 290.
            int rightBound = ((getScrollX() + getRight()) - getLeft()) -getPaddingLeft()-getPaddingRight();
            int bottomBound = ((getScrollY() + getBottom()) - getTop()) -getPaddingBottom()-getPaddingTop();
            int leftBound = scrollX + getPaddingLeft();
            int topBound = scrollY + getPaddingTop();
            int clipRightBound = rightBound + getPaddingLeft();
            int clipBottomBound = bottomBound + getPaddingTop();
            canvas.save();
            canvas.clipRect(leftBound, topBound, clipRightBound, clipBottomBound);
            // The candidate view receives the scroll position and these bounds so it can work out
            // which part of it is visible.
            candidateView.setScrollDrawRect(scrollX, scrollY, rightBound, bottomBound);
            View childView = getChildAt(0);
            drawChild(canvas, childView, getDrawingTime());
            canvas.restore();
            drawScrollBar(canvas);
        }
    }

    /**
     * Removes the pending long-press callback at most once per gesture, since the flag is cleared
     * on the first call.
     */
    public void cancelLongPressTask()
    {
        if (allowLongPress)
        {
            allowLongPress = false;
            removeCallbacks(longPressTask);
        }
    }

    /**
     * Flashes the scroll bar only when vertical scrolling is on and the candidate view's
     * measureEarlier flag is set.
     */
    public void resumeScroll()
    {
        if (candidateView != null)
            if (verticalScrollable && candidateView.measureEarlier)
                flashScrollBar();
    }

    /**
     * Restarts the normal fade and returns whether it was scheduled; callers invalidate themselves
     * when it returns false.
     */
    protected boolean fadeScrollBarNow()
    {
        boolean shown = false;
        if (scrollBarHelper != null)
            shown = fadeInScrollBar(scrollBarHelper.fadeDelay, true);
        return shown;
    }

    @Override
    public int getVerticalScrollbarPosition()
    {
        return scrollbarPosition;
    }

    /**
     * Without a candidate view the content height equals this view's height, so the computed
     * scroll range is 0.
     */
    public int getContentHeight()
    {
        int i;
        if (candidateView == null)
            i = getHeight();
        else
            i = candidateView.getMeasuredHeight();
        return i;
    }

    /**
     * Decides whether this view takes the gesture from its children. A MOVE that arrives while
     * already dragging is not re-examined and keeps returning true. Other events update the
     * tracking state, and the result is touchState != 0.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = true;

        if (getChildCount() <= 0 || candidateView == null)
            result = super.onInterceptTouchEvent(ev);
        else {
            final int action = ev.getAction();
            if ((action != MotionEvent.ACTION_MOVE) || (touchState == 0)) {
                trackVelocity(ev);
                float x = ev.getX();
                float y = ev.getY();

                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    startX = x;
                    lastY = y;
                    startY = y;
                    offsetX = 0.0f;
                    offsetY = 0.0f;
                    accumulatedX = 0.0f;
                    accumulatedY = 0.0f;
                    allowLongPress = true;
                    // The long-press task fires after the timeout unless a drag or release cancels
                    // it first.
                    postDelayed(longPressTask, longPressTimeout);
                    if (verticalScrollable) {
                        // A running animation with at least touchSlop still to travel makes the
                        // new touch take over the scroll at once; otherwise the animation is
                        // stopped so the touch goes to the children.
                        int deltaY = Math.abs(scroller.getFinalY()
                                - scroller.getCurrY());
                        touchState = (!(scroller.isFinished()) && deltaY >= touchSlop) ? 1
                                : 0;

                        if (touchState == 0) {
                            scroller.abortAnimation();
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    boolean drag = false;
                    // Symbol view watches horizontal motion and other views watch vertical motion.
                    // A jump of more than touchSlop since the last recorded position starts a
                    // drag.
                    if (candidateView.isSymbolView()) {
                        int deltaX = (int) Math.abs(x - lastX);
                        if (deltaX > touchSlop) {
                            drag = true;
                            lastX = x;
                            accumulatedX += Math.abs(lastX - x);
                            cancelLongPressTask();
                        }
                    } else {
                        int deltaY = (int) Math.abs(y - lastY);
                        if (deltaY > touchSlop)
                        {
                            drag = true;
                            lastY = y;
                            accumulatedY += Math.abs(lastY - y);
                            offsetY = 0.0f;
                            cancelLongPressTask();
                        }
                    }
                    // A MOVE within the slop resets touchState to 0, so the children keep the
                    // event.
                    touchState = (drag ? 1 : 0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchState = 0;
                    allowLongPress = false;
                    recycleVelocityTracker();
                    break;
                }

                result = (touchState != 0);
            }
        }
        return result;
    }

    /**
     * Places only the first child at the padding's top-left corner at its measured size; scrolling
     * moves the view's scroll offset, not the child's bounds.
     */
    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        if (getChildCount() <= 0 || candidateView == null)
            super.onLayout(flag, i, j, k, l);
        else
        {
            View childView = getChildAt(0);
            if (childView.getVisibility() != View.GONE)
            {
                int xOffset = getPaddingLeft();
                int yOffset = getPaddingTop();
                int right = xOffset + childView.getMeasuredWidth();
                int bottom = yOffset + childView.getMeasuredHeight();
                childView.layout(xOffset, yOffset, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        int childCount = getChildCount();
        if (childCount <= 0 || candidateView == null)
        {
            super.onMeasure(i, j);
        }
        else
        {
            // Height comes from the spec unless coreViewHeight overrides it.
            int width = android.view.View.MeasureSpec.getSize(i);
            int heightMode = android.view.View.MeasureSpec.getMode(j);
            int height = android.view.View.MeasureSpec.getSize(j);
            if (coreViewHeight > 0) {
            	height = coreViewHeight;
            }
            int maxChildHeight = 0;
            int verticalPadding = paddingVertical;
            int horizontalPadding = paddingHorizontal;
            for (int index = 0; index < childCount; index++)
            {
                View childView = getChildAt(index);
                LayoutParams layoutParams= (LayoutParams) childView.getLayoutParams();
                int mode;
                // Each child is measured against the size minus the cached paddings: EXACTLY
                // unless its layout params ask for WRAP_CONTENT, in which case AT_MOST.
                if (layoutParams.width != LayoutParams.WRAP_CONTENT)
                    mode = android.view.View.MeasureSpec.EXACTLY;
                else
                    mode = android.view.View.MeasureSpec.AT_MOST;
                int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(width - horizontalPadding, mode);
                if (layoutParams.height != LayoutParams.WRAP_CONTENT)
                    mode = android.view.View.MeasureSpec.EXACTLY;
                else
                    mode = android.view.View.MeasureSpec.AT_MOST;
                int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(height - verticalPadding, mode);
                childView.measure(widthSpec, heightSpec);
                int childHeight = childView.getMeasuredHeight();
                if (childHeight > maxChildHeight)
                    maxChildHeight = childHeight;
            }

            if (wrapContentHeight && heightMode == android.view.View.MeasureSpec.AT_MOST)
                height = maxChildHeight;
            // The candidate view receives the size this view is about to report.
            candidateView.setScrollViewWidth(width);
            candidateView.setScrollViewHeight(height);
            setMeasuredDimension(width, height);
            if(overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS){
            	// getScrollRange reads getHeight(), the size from the last layout, together with
            	// the child's newly measured height.
            	int range = getScrollRange();
                log("range======"+range);
                log("mCandidateView.getMeasuredHeight()======" + candidateView.getMeasuredHeight());
                log("getHeight()======" + getHeight());
                scrollEnabled = range > 0? true: false;
            }
            // Saved as the cap on fling and page-step distances.
            viewHeight = height;
        }
    }

    /**
     * Consumes every event it receives. Dragging moves the content only in vertical mode and only
     * after onInterceptTouchEvent has set touchState to 1; release handling also requires
     * touchState 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if (getChildCount() > 0 && candidateView != null)
        {
            trackVelocity(motionEvent);
            int action = motionEvent.getAction();
            float f = motionEvent.getX();
            float f1 = motionEvent.getY();
            switch (action)
            {
            case MotionEvent.ACTION_DOWN:
                // A touch on a moving list stops the animation and resets all tracking for the new
                // gesture.
                abortScroll(true);
                lastX = f;
                startX = f;
                lastY = f1;
                startY = f1;
                offsetX = 0.0f;
                offsetY = 0.0f;
                accumulatedX = 0.0f;
                accumulatedY = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1)
                {
                    if (!verticalScrollable)
                    {
                        // Symbol view flings horizontally: X velocity is computed in px/s capped
                        // at the system maximum, and a fling needs more than 25 px of accumulated
                        // travel and more than 600 px/s.
                        if (candidateView.isSymbolView())
                        {
                            if (candidateView != null)
                                candidateView.resetPressState();
                            VelocityTracker tracker = velocityTracker;
                            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            int velocityX = (int)tracker.getXVelocity();
                            int deltaX = (int)(f - startX);
                            int minVelocity = minFlingVelocity;
                            log("Math.abs(velocityX)====" + Math.abs(velocityX));
                            log("Math.abs(deltaX)====" + Math.abs(deltaX));
                            accumulatedX = accumulatedX + Math.abs(lastX + offsetX - f);
                            boolean shouldFling;
                            if (accumulatedX > MIN_SCROLL_TRIGGER&& Math.abs(velocityX) > minVelocity ) 
                                shouldFling = true;
                            else
                                shouldFling = false;
                            if (shouldFling)
                                flingByVelocity(velocityX);
                        }
                        else
                        {
                            VelocityTracker tracker = velocityTracker;
                            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            int velocityY = (int)tracker.getYVelocity();
                            //用户手指放开后总移动的距离
                            int flingDeltaY = (int)(f1 - startY);
                            int minVelocity = minFlingVelocity;
                            // Here travel is the straight displacement since ACTION_DOWN, not the
                            // sum of moves. For example, a 40 px swipe at 900 px/s triggers a page
                            // move.
                            accumulatedY =Math.abs(flingDeltaY);
                            boolean flingTrigger=accumulatedY > MIN_SCROLL_TRIGGER&& Math.abs(velocityY) >minVelocity;
                            if (flingTrigger)
                                flingByVelocity(velocityY);
                        }
                    }
                    else
                    {
                        if (candidateView != null)
                        {
                            candidateView.resetPressState();
                            candidateView.dismissPreview();
                        }
                        // Content that fits the view cannot scroll, so the gesture is cleaned up
                        // here and the break skips the shared cleanup below.
                        int innerViewHeight = candidateView.getMeasuredHeight();
                        if (getMeasuredHeight() >= innerViewHeight)
                        {
                            recycleVelocityTracker();
                            candidateView.dismissPopup();
                            touchState = 0;
                            allowLongPress = false;
                            if (scrollBarHelper.state != 0 && !fadeScrollBarNow())
                                invalidate();
                            break;
                        }
                        if (isOverScrolled())
                            springBack();
                        else
                        {
                            VelocityTracker tracker = velocityTracker;
                            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            int velocityY = (int)tracker.getYVelocity();
                            int flingDeltaY = (int)(f1 - startY);
                            int minVelocity = minFlingVelocity;
                            // Adds the distance since the last applied move, so the fling check
                            // sees the full travel of the drag.
                            accumulatedY = Math.abs(lastY + offsetY - f1) + accumulatedY;
                            if (accumulatedY > MIN_SCROLL_TRIGGER && Math.abs(velocityY) > minVelocity)
                                fling(flingDeltaY, velocityY);
                            else if (!fadeScrollBarNow())
                                invalidate();
                        }
                    }
                }
                recycleVelocityTracker();
                candidateView.dismissPopup();
                touchState= 0;
                allowLongPress = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first qualifying MOVE of a drag only marks the candidate as scrolled and
                // asks it to update its page or relayout; content scrolling starts on the
                // following MOVE.
                if (verticalScrollable && touchState == 1 && !candidateView.pendingUpdate)
                    if (!candidateView.getHasScrolled())
                    {
                        candidateView.setHasScrolled(true);
                        if (!candidateView.requestPageUpdate())
                            candidateView.requestLayout();
                    }
                    else
                    {
                        if (verticalScrollable)
                        {
                            int innerHeight = candidateView.getMeasuredHeight();
                            int visibleHeight = (getMeasuredHeight()- getPaddingBottom());
                            if (verticalScrollable && visibleHeight >= innerHeight)
                                break;
                            // Positive when the finger moves up, which scrolls the content toward
                            // its bottom; offsetY carries the previous sub-pixel remainder.
                            float deltaY = lastY + offsetY - f1;
                            // Without overscroll the delta is clamped to the content. For scrollY
                            // 20 and a 35 px downward drag, deltaY -35 would pass the top, so it
                            // becomes -20.
                            if (!scrollEnabled)
                            {
                                int scrollY = getScrollY();
                                if (deltaY >= 0.0F)
                                {
                                    if (exceedsScrollRange(deltaY))
                                    {
                                        deltaY = remainingScrollY();
                                        log("deltaY > 0======" + deltaY);
                                    }
                                }
                                else if ((float)scrollY + deltaY < 0.0F)
                                {
                                    deltaY = -scrollY;
                                    log("deltaY < 0======" + deltaY);
                                }
                            }
                            // Moves under one pixel are not applied and lastY is kept, so they
                            // build up until they reach a whole pixel.
                            if ((double)Math.abs(deltaY) >= 1.0D)
                            {
                            	log("myScrollabilityCache.ON myScrollabilityCache.ON");
                                accumulatedY += Math.abs(deltaY);
                                scrollBy(0, (int)deltaY);
                                // While dragging, the bar is held fully visible with any pending
                                // fade cancelled; release restarts the fade.
                                if (scrollBarHelper.state != 1)
                                {
                                    scrollBarHelper.cancelFade();
                                    scrollBarHelper.state = 1;
                                }
                                lastY = f1;
                                // A delta of 3.7 scrolls 3 px and keeps 0.7 for the next MOVE.
                                offsetY = deltaY - (float)(int)deltaY;
                                candidateView.dismissPopup();
                            }
                        }
                    }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState= 0;
                // A cancelled gesture still pulls overscrolled content back inside its bounds.
                if (isOverScrolled())
                    springBack();
                allowLongPress = false;
                recycleVelocityTracker();
                break;
            }
        }
        return true;
    }

    /**
     * Ignored with no children. With scrollEnabled the position passes through unclamped so
     * overscroll is possible. Otherwise both axes are clamped to [0, childSize - viewport], and
     * super.scrollTo runs only when the position changes.
     */
    @Override
    public void scrollTo(int scrollX, int scrollY)
    {
        if (getChildCount() > 0)
        {
            if (scrollEnabled)
            {
                super.scrollTo(scrollX, scrollY);
            }
            else {
        		View childView = getChildAt(0);
                int rightMargin = getWidth() -getPaddingRight() -getPaddingLeft();
                scrollX = clampScroll(scrollX, rightMargin, childView.getWidth());
                int bottomMargin = getHeight() -getPaddingBottom() -getPaddingTop();
                scrollY = clampScroll(scrollY, bottomMargin, childView.getHeight());
                if (scrollX != getScrollX() || scrollY != getScrollY()) {
                    super.scrollTo(scrollX, scrollY);
                }
            }
        }
    }

    public void setAllowLongPress(boolean allowLongPress)
    {
        this.allowLongPress = allowLongPress;
    }

    /**
     * Keeps this view, the framework scroll bar flags, the fader and the candidate view in
     * agreement. Fading is enabled only in vertical mode, which is what lets fadeInScrollBar show
     * the bar.
     */
    public void setCanScrollVertical(boolean verticalScrollable)
    {
        this.verticalScrollable = verticalScrollable;
        setVerticalScrollBarEnabled(verticalScrollable);
        setScrollbarFadingEnabled(verticalScrollable);
        if (candidateView != null)
            candidateView.setCanScrollVertical(verticalScrollable);
    }

    public void setCandidateView(VerticalCandidateView verticalCandidateView)
    {
        candidateView = verticalCandidateView;
    }
    
    /**
     * Takes effect on the next measure pass.
     */
    public void setCoreViewHeight(int coreViewHeight)
    {
        this.coreViewHeight = coreViewHeight;
    }

    public void setFloatWindowHeight(int floatHeight)
    {
        this.floatWindowHeight = floatHeight;
    }

    /**
     * Throws for any value other than the three View constants. NEVER disables overscroll, ALWAYS
     * enables it, and IF_CONTENT_SCROLLS enables it only when the current scroll range is above 0.
     */
    @Override
    public void setOverScrollMode(int overScrollMode)
    {
        if (overScrollMode != View.OVER_SCROLL_ALWAYS
        		&& overScrollMode != View.OVER_SCROLL_IF_CONTENT_SCROLLS
                && overScrollMode != View.OVER_SCROLL_NEVER)
        {
            throw new IllegalArgumentException((new StringBuilder("Invalid overscroll mode ")).append(overScrollMode).toString());
        }
        else
        {
        	this.overScrollMode = overScrollMode;
            //滚动的距离
            int scrollRange  = getScrollRange();
            scrollEnabled = overScrollMode == OVER_SCROLL_NEVER ? false :(overScrollMode != OVER_SCROLL_IF_CONTENT_SCROLLS || scrollRange > 0);
        }
    }

    /**
     * Has no effect until the fader has created its ScrollBarDrawable, which fadeInScrollBar does
     * on first use.
     */
    public void setScrollBarThumbDrawable(Drawable thumbDrawable)
    {
        if (thumbDrawable != null && scrollBarHelper != null)
        {
            ScrollBarFader slidingMenuScrollBarController = scrollBarHelper;
            if (slidingMenuScrollBarController.scrollBarHelper != null)
                slidingMenuScrollBarController.scrollBarHelper.setVerticalThumbDrawable(thumbDrawable);
        }
    }

    /**
     * Creates the fader if needed. Enabled fading starts hidden (state 0) until a fade-in;
     * disabled fading sets state 1, which drawScrollBar draws fully opaque.
     */
    @Override
    public void setScrollbarFadingEnabled(boolean scrollbarFadingEnabled)
    {
        ensureScrollBarHelper();
        ScrollBarFader slidingMenuScrollBarController = scrollBarHelper;
        slidingMenuScrollBarController.active = scrollbarFadingEnabled;
        if (scrollbarFadingEnabled)
            slidingMenuScrollBarController.state = 0;
        else
        {
            slidingMenuScrollBarController.state = 1;
        }
    }

    /**
     * The background is put into the enabled drawable state before it is applied; a null
     * background leaves the current one.
     */
    public void setTheme(Drawable backgroundDrawable, Drawable scrollBarThumbDrawable, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
    {
        if (backgroundDrawable != null)
        {
            backgroundDrawable.setState(DrawableStates.STATE_ENABLED);
            setBackgroundDrawable(backgroundDrawable);
        }
        setScrollBarThumbDrawable(scrollBarThumbDrawable);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 0 places the thumb at the right edge and 1 at the left; drawScrollBar draws any other value
     * like 0.
     */
    @Override
    public void setVerticalScrollbarPosition(int scrollbarPosition)
    {
        if (this.scrollbarPosition != scrollbarPosition)
        {
            this.scrollbarPosition = scrollbarPosition;
        }
    }

    private boolean wrapContentHeight = false;
}
