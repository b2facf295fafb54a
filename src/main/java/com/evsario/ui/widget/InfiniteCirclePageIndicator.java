/*
 * A CirclePageIndicator for a ViewPager whose adapter may be an InfinitePagerAdapter. When it is,
 * the page count and incoming positions are mapped onto the adapter's real count, so the circles
 * cycle over the real pages while the pager's positions keep growing. Both setViewPager overloads
 * store the pager, and the other overrides read its adapter, so one of them must be called first.
 * Every touch is consumed without changing the page.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsario.viewpagerindicator.CirclePageIndicator;

public class InfiniteCirclePageIndicator extends CirclePageIndicator {

    private ViewPager mViewPager;
    
    public InfiniteCirclePageIndicator(Context context) {
        super(context);
    }

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager view) {
    	mViewPager = view;
        super.setViewPager(view);
    }

    
    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
    	mViewPager = view;
        int position = initialPosition;
        if(mViewPager.getAdapter() instanceof InfinitePagerAdapter) {
        	int realcount = ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount();
        	// With a real count of 0 the position is left as given, which avoids taking a
        	// remainder by zero. For example, an initial position of 52 with 5 real pages shows
        	// circle 2.
        	if(realcount>0)
        		position = initialPosition%realcount;
        }
        super.setViewPager(view,position);
    }

    @Override
    public int getCount() {
        return mViewPager.getAdapter() instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount():super.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    	
    	if(mViewPager.getAdapter() instanceof InfinitePagerAdapter) {
    		int realcount = ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount(); 
    	if(realcount>0)		
    		position = position%realcount;    	
    	}
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    
    @Override
    public void onPageSelected(int position) {
        // For example, position 13 with 5 real pages selects circle 3.
        super.onPageSelected(mViewPager.getAdapter() instanceof InfinitePagerAdapter ? 
        		position%((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount():position);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Returning true without calling the superclass consumes every touch, so tapping the
    	// indicator never changes the page.
    	return true;
    }
}
