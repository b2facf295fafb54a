/*
 * A LinearLayout that can show only its first N children and report how tall a given number of
 * visible children are. setVisibleChilds switches children between VISIBLE and GONE.
 * getHeightForChildCount sums the padding and the measured heights from the last measure pass. It
 * also holds a height-stepping loop: while mMode is MODE_ANIMATION, each onDraw posts a Handler
 * message that recomputes mCurrentHeight from the start time, duration and rate, then requests
 * layout.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CollapseLinearLayout extends LinearLayout {
    private static final String TAG = CollapseLinearLayout.class.getName();

    private static final int MODE_NORMAL = 0;
    private static final int MODE_ANIMATION = 1;

    private int mVisibleChilds = 0;

    private int mStartHeight;
    private int mCurrentHeight;
    private int mEndHeight;
    private long mStartTime;
    private long mDuration;

    private float mAcceleration;

    private int mMode;

    public CollapseLinearLayout(Context context) {
        super(context);
    }

    public CollapseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each message takes the milliseconds elapsed since mStartTime. Before mDuration it moves
     * mCurrentHeight away from mStartHeight, toward mEndHeight, by mAcceleration times the elapsed
     * time. For example, start 100, end 40, rate 0.1 and 200 ms give 100 - 20 = 80. After
     * mDuration it sets mCurrentHeight to mEndHeight and returns to MODE_NORMAL, which ends the
     * loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            float curPos = (float) (System.currentTimeMillis() - mStartTime);
            if (curPos < mDuration) {
                mCurrentHeight = (int) (mAcceleration * curPos);
                if (mStartHeight > mEndHeight)
                    mCurrentHeight = mStartHeight - mCurrentHeight;
                else
                    mCurrentHeight = mStartHeight + mCurrentHeight;
            } else {
                mMode = MODE_NORMAL;
                mCurrentHeight = mEndHeight;
            }
            requestLayout();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMode == MODE_ANIMATION) {
            // Removing any pending message first keeps at most one step queued, however often
            // onDraw runs.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Counts non-GONE children from the first one and stops once count of them are summed. For
     * example, top and bottom padding of 8 and children of 30, GONE, 40 and 50 with count 2 give 8
     * + 30 + 40 + 8 = 86. A count of 0, or more than the number of visible children, sums every
     * visible child, because c starts at 1 after the first increment.
     */
    public int getHeightForChildCount(int count) {
        int h = getPaddingTop();
        int c = 0;
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            c++;
            h += child.getMeasuredHeight();
            if (c == count)
                break;
        }
        h += getPaddingBottom();
        return h;
    }

    // Shows the first visibleChilds children and hides the rest; duration is not used
    public void setVisibleChilds(int visibleChilds, int duration) {
        mVisibleChilds = visibleChilds;
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final View c = getChildAt(i);
            // visibleChilds is counted down for every child, GONE ones included, so children are
            // chosen by position. For example, 2 over four children gives VISIBLE, VISIBLE, GONE,
            // GONE. A negative value never reaches 0 and shows all children.
            c.setVisibility(visibleChilds == 0 ? View.GONE : View.VISIBLE);
            if (visibleChilds != 0) visibleChilds--;
        }
    }

    public int getVisibleChilds() {
        return mVisibleChilds;
    }

}
