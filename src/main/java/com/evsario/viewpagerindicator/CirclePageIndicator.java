/*
 * Three page fields are written by the ViewPager callbacks and read by onDraw: onPageScrolled sets
 * mCurrentPage and mPageOffset, while onPageSelected and setCurrentItem also set mSnapPage. Each
 * callback updates the indicator first and then passes the event to the listener given by
 * setOnPageChangeListener. setViewPager moves the page listener and the adapter observer from the
 * old pager to the new one. An adapter change then asks for a new layout, so onMeasure sizes the
 * row to the new page count. The colour, stroke and snap setters only redraw; setRadius also asks
 * for a layout because the measured size depends on the radius.
 */
package com.evsario.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager in a horizontal row and fills the circle of the
 * current page. With snap on, the fill jumps to a page when it is selected; otherwise it follows
 * the scroll. Nothing is drawn and no size is claimed until a ViewPager is set.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Radius of every circle. It also sets the spacing, 3 radii from centre to centre, and the
     * measured width and height.
     */
    private float mRadius = 3;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * The adapter the observer was registered on. It is kept apart from mViewPager.getAdapter() so
     * setViewPager unregisters from the same adapter it registered with.
     */
    private PagerAdapter mObservedAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Page the fill sits on when snap is on. It changes only on selection, never while scrolling.
     */
    private int mSnapPage;
    /**
     * Fraction of the scroll from mCurrentPage toward the next page, as ViewPager reports it.
     */
    private float mPageOffset;
    /**
     * Last scroll state. onPageSelected uses it to tell a selection made while idle from one made
     * during a scroll.
     */
    private int mScrollState;
    private boolean mSnap;

    /**
     * Any change of the adapter's data relayouts and redraws, because both the circle count and
     * the measured width come from adapter.getCount().
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Transparent by default, so onDraw skips the page-fill circles (alpha 0) until
        // setPageColor gives a visible colour.
        mPaintPageFill.setColor(0x00000000);
        // The stroke width starts at 0, so pageFillRadius equals mRadius and no outlines are drawn
        // until setStrokeWidth sets a positive width.
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xffdddddd);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xffffffff);
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The radius changes the measured size, so a new layout is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    /**
     * The number of circles: the page count of the bound pager's adapter.
     */
    public int getCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        final int count = getCount();
        if (count == 0) {
            return;
        }
        // Circles are 3 radii apart and the row is centred in the view.
        final float distance = mRadius * 3;
        final float rowWidth = (count - 1) * distance;
        // cy centres the circles vertically inside the top and bottom padding.
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Example: 4 pages with radius 3 give distance 9 and rowWidth 27. In a 100 px wide view
        // without padding, left is (100 - 27) / 2 = 36.5, so the centres fall at 36.5, 45.5, 54.5
        // and 63.5.
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;

        // The page fill shrinks by half the stroke so it stays inside the outline. For example,
        // radius 3 with stroke 2 gives a fill radius of 2.
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            float cx = left + i * distance;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageFillRadius, mPaintPageFill);
            }
            // The radii differ only when the stroke width is positive, so outlines are drawn only
            // then.
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }

        // A page beyond a shrunk count fills the last circle.
        float fillOffset = Math.min(mSnap ? mSnapPage : mCurrentPage, count - 1) * distance;
        // Without snap the fill slides by the scroll fraction. Page 1 at offset 0.5 with distance
        // 9 gives 9 + 4.5 = 13.5, midway between circles 1 and 2. On the last page there is no
        // next circle, so no offset is added.
        if (!mSnap && mCurrentPage < count - 1) {
            fillOffset += mPageOffset * distance;
        }
        canvas.drawCircle(left + fillOffset, cy, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early and leaves the registrations and layout as
        // they are.
        if (mViewPager == view) {
            return;
        }
        // The old pager and its adapter are detached first, so their events stop reaching this
        // view before the new ones are wired.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mObserver);
            mObservedAdapter = null;
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // The pager's pages may come later; the circles follow each change of the count.
            mObservedAdapter = mViewPager.getAdapter();
            if (mObservedAdapter != null) {
                mObservedAdapter.registerDataSetObserver(mObserver);
            }
        }
        // The circle count may differ with the new pager, so both size and drawing are redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Called after binding so the pager is moved too and both page fields start at the initial
        // page.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Both fields are set so the fill jumps to the item with or without snap, even when no
        // pager is bound.
        mCurrentPage = item;
        mSnapPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each scroll step moves mCurrentPage and the offset, while mSnapPage waits for
        // onPageSelected.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection that arrives during a scroll is left to onPageScrolled. Only a
        // selection made while idle moves the fill here.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec, true), measure(heightMeasureSpec, false));
    }

    /**
     * Exact sizes are kept; otherwise the row of circles (width) or one circle (height) plus the
     * padding, limited by an AT_MOST size.
     */
    private int measure(int measureSpec, boolean width) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int result;
        if (width) {
            final int count = mViewPager != null ? getCount() : 0;
            // Width covers count circles of 2 radii each plus one radius between neighbours. For 4
            // pages at radius 3 that is 24 + 9 = 33, and the +1 offsets the truncating int cast,
            // giving 34 plus padding.
            result = getPaddingLeft() + getPaddingRight()
                    + (count > 0 ? (int) (count * 2 * mRadius + (count - 1) * mRadius) + 1 : 0);
        } else {
            // Height is one diameter plus padding. Radius 3 with no padding gives (int) 7.
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        }
        if (specMode == MeasureSpec.AT_MOST) {
            // AT_MOST caps the wanted size at the parent's limit, while UNSPECIFIED keeps it as
            // computed.
            result = Math.min(result, specSize);
        }
        return result;
    }
}
