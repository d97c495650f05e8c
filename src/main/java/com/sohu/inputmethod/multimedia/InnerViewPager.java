/*
 * A ViewPager whose swiping can be switched off. While pagingDisabled is true, both touch methods
 * return false, so it neither intercepts nor consumes touches and child views still receive them.
 */
package com.sohu.inputmethod.multimedia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InnerViewPager extends ViewPager {

    private boolean pagingDisabled = false;

    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingDisabled ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingDisabled ? false : super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setmDisablePaging(boolean disablePaging) {
        this.pagingDisabled = disablePaging;
    }

}
