/*
 * ViewPager with touch paging switched off. Both touch hooks return false while mScrollEnable is
 * false, so swipes neither turn pages nor are taken from child views. Pages change only when code
 * sets them.
 */
package com.melnovex.smartlock.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

    private boolean mScrollEnable;

    public ScrollableViewPager(Context context) {
        super(context);
        mScrollEnable=false;
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollEnable=false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScrollEnable?super.onTouchEvent(event):false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mScrollEnable?super.onInterceptTouchEvent(event):false;
    }
}
