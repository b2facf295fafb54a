package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;
import android.view.MotionEvent;

import com.evsario.ui.widget.InfiniteViewPager;

/**
 * Endless pager for zoomable PhotoView pages.
 */
public class PhotoViewPager extends InfiniteViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * PhotoView's multi-touch zoom can hand the pager a pointer index it no longer tracks, and
     * ViewPager then throws IllegalArgumentException ("pointerIndex out of range"); such an event
     * is left to the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
