package com.evsario.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager for an {@link InfinitePagerAdapter}. Once the adapter has pages, the pager starts
 * OFFSET_LAPS laps of real pages in, so it can be swiped left from the first page too.
 * setCurrentItem takes either a real page index (below the real count), which is shown in the
 * current lap, or a pager position such as getCurrentItem() + 1.
 * A single tap on a page whose tag is a View.OnClickListener calls that listener with the page.
 */
public class InfiniteViewPager extends ViewPager {

    private static final int OFFSET_LAPS = 100;

    private GestureDetector mTapDetector;
    private PagerAdapter mObservedAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Pages may arrive after setAdapter: the pager then still stands at position 0.
            moveOffStart();
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
        init(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickPageAt(e.getX(), e.getY());
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mObserver);
            mObservedAdapter = null;
        }
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            mObservedAdapter = adapter;
            adapter.registerDataSetObserver(mObserver);
            moveOffStart();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toPosition(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toPosition(item), smoothScroll);
    }

    /**
     * The index of the current page in the wrapped adapter, e.g. position 12 with 5 real pages
     * gives 2.
     */
    public int getRealCurrentItem() {
        int count = getRealCount();
        return count > 0 ? getCurrentItem() % count : getCurrentItem();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touches no page child has taken arrive here, so taps on a page's own buttons
        // stay with those buttons.
        mTapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    private int getRealCount() {
        return getAdapter() instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) getAdapter()).getRealCount() : 0;
    }

    private int toPosition(int item) {
        int count = getRealCount();
        if (count > 0 && item >= 0 && item < count) {
            int current = getCurrentItem();
            return current - current % count + item;
        }
        return item;
    }

    private void moveOffStart() {
        int count = getRealCount();
        if (count > 0 && getCurrentItem() < count) {
            super.setCurrentItem(count * OFFSET_LAPS + getCurrentItem(), false);
        }
    }

    private boolean clickPageAt(float x, float y) {
        int px = (int) x + getScrollX();
        int py = (int) y + getScrollY();
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View page = getChildAt(i);
            if (page.getVisibility() == VISIBLE && page.getTag() instanceof View.OnClickListener
                    && px >= page.getLeft() && px < page.getRight() && py >= page.getTop() && py < page.getBottom()) {
                ((View.OnClickListener) page.getTag()).onClick(page);
                return true;
            }
        }
        return false;
    }
}
