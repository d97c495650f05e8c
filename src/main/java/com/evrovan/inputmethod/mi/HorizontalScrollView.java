/*
 * Scrolls one wide candidate child sideways inside a fixed-width window, replacing the framework's
 * measuring, layout, drawing and touch handling whenever it has a child and a bound candidate
 * view, and deferring to the superclass otherwise. onInterceptTouchEvent decides when a finger
 * drag has begun. onTouchEvent then moves the scroll position by finger deltas, and on release
 * either starts an animated fling through the Scroller or asks the candidate view to page forward
 * or backward. computeScroll applies the Scroller's progress frame by frame, and onMeasure records
 * the width that later caps each fling.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import unnamed.DeferredScrollRunnable;

/**
 * 水平滚动容器
 * 
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    /**
     * Summed absolute horizontal movement of the current gesture, reset on every down; on release
     * it must exceed 25 pixels before a fling or page turn happens, and fling uses it to shorten
     * very long flings.
     */
    protected float totalMove;

    /**
     * Fractional part of the last move delta lost when scrolling by an int, carried into the next
     * move; a delta of 3.6 scrolls 3 pixels and keeps 0.6.
     */
    protected float residualScroll;
    /**
     * Minimum absolute release velocity, in pixels per second as computed by
     * computeCurrentVelocity(1000, ...), needed to fling or page.
     */
    protected int flingThreshold = 600;

    /**
     * Interception returns true whenever this is not TOUCH_STATE_REST, so the HSCROLL state routes
     * the rest of the gesture to onTouchEvent.
     */
    private int touchState = TOUCH_STATE_REST;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_HSCROLL = 1;

    private VelocityTracker velocityTracker;
    /**
     * Width saved by onMeasure and used to cap the distance of one fling; it stays zero until the
     * first custom measure pass.
     */
    private int viewWidth;

    private int maxFlingVelocity;
    private float lastX;
    private float downX;
    private float downY;
    private int longPressTimeout;
    /**
     * True from each down until the drag passes touch slop or the finger lifts or cancels; read
     * through isAllowLongPress.
     */
    private boolean allowLongPress = true;
    private HorizontalCandidateView candidateView = null;
    /**
     * True selects free pixel scrolling with flings; false makes a fast swipe page the candidate
     * view instead. The constructor starts it at false.
     */
    private boolean canScrollHorizontal;
    /**
     * When true and the height spec is AT_MOST, onMeasure shrinks the view to its tallest child.
     */
    private boolean wrapContentHeight = true;

    private Scroller scroller;
    private int touchSlop;
    /**
     * Both padding sums are read once in the constructor, so only the padding present at inflation
     * is subtracted when children are measured.
     */
    private int horizontalPadding;
    private int verticalPadding;

    // TabView的高度，不大于0时不使用
    public static int tabViewHeight = -1;
    /**
     * Posted with the long-press delay on every intercepted down and removed by
     * cancelLongPressCheck.
     */
    private Runnable longPressChecker;

    /**
     * Instantiates a new horizontal scroll view.
     */
    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        final ViewConfiguration viewConf = ViewConfiguration.get(getContext());
        touchSlop = viewConf.getScaledTouchSlop();
        maxFlingVelocity = viewConf.getScaledMaximumFlingVelocity();

        this.verticalPadding = getPaddingBottom() + getPaddingTop();
        this.horizontalPadding = getPaddingLeft() + getPaddingRight();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();

        // Runs before any candidate view is bound, so only the local flag and the scrollbar
        // setting change here.
        setCanScrollhorizontal(false);

        longPressChecker = new DeferredScrollRunnable(this);
    }

    private static void logDebug(String msg) {
    }

    /**
     * Lazily obtains a tracker for each gesture; the up and cancel paths recycle it, so the next
     * gesture starts with an empty history.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(event);
    }

    /**
     * Recycle velocity tracker.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Cleared so the next trackVelocity obtains a fresh tracker instead of reusing a
            // recycled one.
            velocityTracker = null;
        }
    }

    /**
     * 获取候选词View
     */
    public HorizontalCandidateView getCandidateView() {
        return candidateView;
    }

    /**
     * 水平移动候选词
     * 
     * @param distance
     *                移动的距离，不大于0时不移动
     */
    public void scrollByDistance(float distance) {
        // Only moves toward larger scrollX and stops at the right edge. With content width 1000,
        // view width 400, scrollX 500 and distance 200, the sum 1100 exceeds 1000, so distance
        // becomes 100 and the scroll lands at 600.
        if (distance <= 0) {
            return;
        }

        final int w = candidateView.getMeasuredWidth();
        final int vw = getMeasuredWidth();

        // Content that fits in the view has nothing to scroll.
        if (!(vw < w)) {
            return;
        }

        final int xx = getScrollX();
        if (distance + xx + vw >= w) {
            distance = w - xx - vw;
        }

        scrollTo(xx + (int) distance, 0);
    }

    /**
     * 从Layout文件中绑定候选词View
     */
    public void bindCandidateView(int id) {
        candidateView = (HorizontalCandidateView) findViewById(id);
    }

    /**
     * Fling.
     * 
     * @param distance
     *                the distance
     * @param velocity
     *                the velocity
     */
    protected void fling(final int distance, int velocity) {
        final int maxValue = 2500;
        final int minValue = 250;
        // Stays at minValue when the velocity is below 250 px/s, so slow releases still get a
        // usable duration.
        int speed = minValue;

        stopScroll();

        // Skipped while the candidate view has a layout pending, because its measured width may
        // not yet be current.
        if (candidateView.layoutPending)
            return;

        final int w = candidateView.getMeasuredWidth();
        final int vw = getMeasuredWidth();

        if (!(vw < w)) {
            return;
        }

        // 将速度限制在[minValue, maxValue]之间，保留方向
        final int absVelocity = Math.abs(velocity);
        if (absVelocity > maxValue) {
            speed = maxValue;
            if (velocity >= 0)
                velocity = maxValue;
            else
                velocity = -maxValue;
        } else if (absVelocity < minValue) {
            if (velocity >= 0)
                velocity = minValue;
            else
                velocity = -minValue;
        } else
            speed = absVelocity;

        final int absDis = Math.abs(distance);

        // Distance grows with finger travel plus speed scaled by how much of a view width was
        // covered. With distance -300, velocity -1200 and view width 400: speed 1200, f2 = 0.75 ×
        // 1200 = 900, ff = 0.14 × 1200 = 168.
        float f2 = Math.min(1, Math.abs(absDis) * 1.f / vw) * speed;
        float ff = 0.14f * (absDis + f2);

        // One fling never covers more than the measured view width.
        if (ff > viewWidth)
            ff = viewWidth;

        final int xx = getScrollX();

        // A negative velocity (finger moving left) advances toward the content's right edge and is
        // clamped there; a positive one moves back toward zero and cannot go past scrollX 0.
        if (velocity <= 0) {
            if (ff + xx + vw >= w)
                ff = w - xx - vw;
        } else {
            if (ff > xx)
                ff = xx;
        }

        // Flings of 30 pixels or less are dropped entirely.
        if (ff <= 30)
            stopScroll();
        else {
            // A full-width fling after a drag of more than half a width is shortened by half the
            // dragged amount.
            if (Math.abs(ff) >= viewWidth && totalMove > viewWidth / 2) {
                ff -= totalMove / 2;
            }

            // Takes five times the milliseconds needed to cover ff at speed px/s, capped at 2500.
            // For 168 px at 1200 px/s that is 5 × 140 = 700 ms; if rounding gives 0, ff itself is
            // used as the duration.
            int dura = 5 * Math.round(1000 * Math.abs(ff / speed));
            if (dura == 0)
                dura = (int) Math.abs(ff);
            else if (dura > 2500)
                dura = 2500;

            // A positive velocity scrolls back toward the start, so the offset passed to
            // startScroll becomes negative.
            if (velocity > 0)
                ff = -ff;

            logDebug("actually distance==========" + ff);
            scroller.startScroll(xx, 0, (int) ff, 0, dura);
            invalidate();
        }
    }

    /**
     * 如果正在快速滚动（fling），则停止这个过程
     */
    public void stopScroll() {
        // After abortAnimation, computeScrollOffset returns false, so computeScroll stops moving
        // the view.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * 快速切换候选词显示区
     * 
     * @param velocity
     *                快速切换过程的速度（像素/秒）
     */
    public void moveCandidates(int velocity) {
        if (velocity == 0 || candidateView == null)
            return;

        // A leftward swipe (negative velocity) pages forward and a rightward one pages back; zero
        // velocity or no bound view does nothing.
        if (velocity < 0)
            candidateView.scrollForward();
        else
            candidateView.scrollBackward();
    }

    /**
     * 取消长按动作检测
     */
    public void cancelLongPressCheck() {
        // Guarded so the callback is removed at most once per gesture.
        if (allowLongPress) {
            allowLongPress = false;
            removeCallbacks(longPressChecker);
        }
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing; postInvalidate keeps frames coming until the
        // Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clips to the visible window in scrolled coordinates and gives the candidate view the
        // same rectangle, so it knows which part is on screen. Only the first child is drawn.
        if (getChildCount() > 0 && candidateView != null) {
            canvas.save();
            int x = getScrollX();
            int y = getScrollY();

            int r = getScrollX() + getRight() - getLeft();
            int b = getScrollY() + getBottom() - getTop();

            canvas.clipRect(getScrollX(), getScrollY(), getScrollX()
                    + getRight() - getLeft(), getScrollY() + getBottom()
                    - getTop());
            candidateView.setScrollDrawRect(x, y, r, b);
            drawChild(canvas, getChildAt(0), getDrawingTime());
            canvas.restore();
        } else
            super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (getChildCount() > 0 && candidateView != null) {
            int action = ev.getAction();
            // Once a drag is under way, further moves are claimed without re-checking.
            if (action == MotionEvent.ACTION_MOVE
                    && touchState != TOUCH_STATE_REST)
                return true;

            trackVelocity(ev);

            final float x = ev.getX();
            final float y = ev.getY();

            switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A drag starts when the finger has moved more than touch slop horizontally from
                // lastX; vertical movement is not considered.
                if ((int) Math.abs(x - lastX) > touchSlop) {
                    touchState = TOUCH_STATE_HSCROLL;
                    lastX = x;
                    totalMove += Math.abs(lastX - x);
                    residualScroll = 0f;
                    cancelLongPressCheck();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastX = x;
                downX = x;
                downY = y;
                residualScroll = 0f;
                totalMove = 0f;
                allowLongPress = true;
                postDelayed(longPressChecker, longPressTimeout);

                // In paging mode a down never enters HSCROLL, so only movement past slop can start
                // interception.
                if (!canScrollHorizontal)
                    break;

                // If a running fling still has more than slop to travel, the down continues as a
                // drag that grabs the moving content; otherwise the remaining animation is cut
                // off.
                final int deltaX = Math.abs(scroller.getFinalX()
                        - scroller.getCurrX());
                if (scroller.isFinished() || deltaX < touchSlop) {
                    touchState = TOUCH_STATE_REST;
                    scroller.abortAnimation();
                } else {
                    touchState = TOUCH_STATE_HSCROLL;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                recycleVelocityTracker();
                break;
            }

            return touchState != TOUCH_STATE_REST;
        } else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays children side by side from x = 0 at their measured sizes, skipping GONE ones;
        // without a bound candidate view nothing is laid out.
        final int childCount = getChildCount();
        int left = 0;
        if (childCount > 0 && candidateView != null) {
            for (int i = 0; i < childCount; ++i) {
                View v;
                if ((v = getChildAt(i)).getVisibility() == View.GONE)
                    continue;

                final int width = v.getMeasuredWidth();
                v.layout(left, 0, left + width, v.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        if (count > 0 && candidateView != null) {
            int maxHeight = 0;
            // The view always takes the full width from the spec. Each child gets that width minus
            // horizontal padding, e.g. spec 720 with 20 padding gives 700. The size mode is
            // AT_MOST for WRAP_CONTENT and EXACTLY for any other layout value.
            final int sw = View.MeasureSpec.getSize(widthMeasureSpec);

            final int hm = View.MeasureSpec.getMode(heightMeasureSpec);
            int sh = View.MeasureSpec.getSize(heightMeasureSpec);
            // Tab视图使用设定的高度
            if ((candidateView.position == 3)
                    && tabViewHeight > 0)
                sh = tabViewHeight;

            int vh = verticalPadding;
            int hp = horizontalPadding;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                int widthSpec = lp.width == FrameLayout.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST
                        : View.MeasureSpec.EXACTLY;
                int heightSpec = lp.height == FrameLayout.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST
                        : View.MeasureSpec.EXACTLY;

                child.measure(
                        View.MeasureSpec.makeMeasureSpec(sw - hp, widthSpec),
                        View.MeasureSpec.makeMeasureSpec(sh - vh, heightSpec));
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            // Height collapses to the tallest child only for an AT_MOST parent spec; otherwise the
            // spec height, or tabViewHeight, stays.
            if (wrapContentHeight && hm == View.MeasureSpec.AT_MOST)
                sh = maxHeight;
            // The candidate view is told the window size so it can size and clip its own content.
            candidateView.setScrollViewWidth(sw);
            candidateView.setScrollViewHeight(sh);
            setMeasuredDimension(sw, sh);
            viewWidth = sw;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0 && candidateView != null) {
            trackVelocity(ev);

            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any fling in progress.
                stopScroll();
                lastX = x;
                downX = x;
                downY = y;
                residualScroll = 0f;
                totalMove = 0f;
                break;

            case MotionEvent.ACTION_MOVE:
                if (canScrollHorizontal
                        && touchState == TOUCH_STATE_HSCROLL
                        && !candidateView.layoutPending) {
                    // The first drag move only marks the view as scrolled and loads more
                    // candidates or requests layout; scrolling starts on the next move.
                    if (!candidateView.hasScrolled()) {
                        candidateView.setHasScrolled(true);

                        if (!candidateView.loadMoreCandidates())
                            candidateView.requestLayout();

                        break;
                    }

                    if (!canScrollHorizontal)
                        break;

                    final int w = candidateView.getMeasuredWidth();
                    final int vw = getMeasuredWidth();
                    if (canScrollHorizontal && vw >= w)
                        break;

                    // Positive when the finger moves left, which increases scrollX.
                    float xx = lastX + residualScroll - x;
                    // when x is larger than lastX, the movement is negative.
                    final int lp = getScrollX();

                    if (lp < 0)
                        scrollTo(0, getScrollY());

                    // Clamps to both ends. With content 1000, view 400, scrollX 550 and xx 80, the
                    // sum 1030 exceeds 1000, so xx becomes 50.
                    if (xx >= 0) {
                        if (xx + lp + vw > w)
                            xx = w - lp - vw;
                    } else {
                        if (xx + lp < 0)
                            xx = -lp;
                    }

                    // Sub-pixel moves are not applied, and lastX is kept, so they build up until
                    // at least one pixel is reached.
                    if (Math.abs(xx) >= 1) {
                        totalMove += Math.abs(xx);
                        scrollBy((int) xx, 0);
                        lastX = x;
                        residualScroll = xx - (int) xx;
                        candidateView.cancelPreview(); // 取消预览
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                recycleVelocityTracker();
                allowLongPress = false;
                break;

            case MotionEvent.ACTION_UP:
                // Only a gesture that became a drag can fling or page; taps just reset the state
                // below.
                if (touchState == TOUCH_STATE_HSCROLL) {
                    if (canScrollHorizontal) {
                        final int w = candidateView.getMeasuredWidth();
                        final int vw = getMeasuredWidth();
                        if (vw >= w) {
                            recycleVelocityTracker();
                            candidateView.cancelPreview();
                            touchState = TOUCH_STATE_REST;
                            allowLongPress = false;
                            break;
                        }

                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000,
                                maxFlingVelocity);

                        int initialXVelocity = (int) velocityTracker
                                .getXVelocity();
                        // Net finger displacement since down, positive to the right; it gives
                        // fling its distance and sign.
                        final int ee = (int) (x - downX);
                        final float f = Math.abs(lastX + residualScroll - x);
                        final int threshold = flingThreshold;

                        totalMove += f;
                        // Needs more than 25 px of total movement and a speed above
                        // flingThreshold.
                        if (totalMove > 25 && Math.abs(initialXVelocity) > threshold)
                            fling(ee, initialXVelocity);
                    } else {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000,
                                maxFlingVelocity);

                        int initialXVelocity = (int) velocityTracker
                                .getXVelocity();

                        final int ee = (int) (x - downX);
                        final int threshold = flingThreshold;

                        // In paging mode the total also counts the whole down-to-up displacement
                        // before the same test.
                        totalMove += Math.abs(ee);
                        if ((totalMove > 25)
                                && Math.abs(initialXVelocity) > threshold)
                            moveCandidates(initialXVelocity);
                    }
                }

                recycleVelocityTracker();
                candidateView.cancelPreview();
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                break;
            }
        }

        // Every event is reported as consumed, even when the superclass paths are taken elsewhere.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * 是否允许长按
     */
    public static boolean isAllowLongPress(HorizontalScrollView view) {
        return view.allowLongPress;
    }

    /**
     * 获取CandidateView
     */
    public static HorizontalCandidateView getCandidateViewOf(HorizontalScrollView sv) {
        return sv.candidateView;
    }

    /**
     * 是否允许长按
     */
    public void setAllowLongPress(boolean allowLongPress) {
        this.allowLongPress = allowLongPress;
    }

    /**
     * 是否允许左右移动
     */
    public void setCanScrollhorizontal(boolean horizontal) {
        // The built-in scrollbar is turned off on every call, and the flag is forwarded only if a
        // candidate view is already bound.
        setHorizontalScrollBarEnabled(false);
        this.canScrollHorizontal = horizontal;
        if (candidateView != null)
            candidateView.setCanScrollhorizontal(horizontal);
    }

    /**
     * 设置CandidateView
     */
    public void setCandidateView(HorizontalCandidateView candidateView) {
        this.candidateView = candidateView;
    }

    /**
     * 设置TabVeiw的高度
     */
    public void setTabViewHeight(int h) {
        // The height is static, so every instance shares it.
        tabViewHeight = h;
    }
}
