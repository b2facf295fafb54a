/*
 * A LinearLayout drawn inside the rounded_frame drawable. The frame's own padding becomes the
 * layout padding, the children are clipped to the area inside that padding, and the frame is then
 * drawn over them so its edges cover the content.
 */
package com.evsario.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tj.beeline.odp.R;

public class FramedLinearLayout extends LinearLayout {

    private Drawable mFrame;
    private Rect mPadding;
    private RectF mClipRect;
    
    public FramedLinearLayout(Context context) {
        super(context);
        
        mPadding = new Rect();
        applyFrame();
    }
    
    public FramedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mPadding = new Rect();
        applyFrame();
    }
    
    @SuppressLint("NewApi")
    public FramedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mPadding = new Rect();
        
        applyFrame();
    }
    
    /**
     * Reads the frame's padding into mPadding and applies it as the view padding. Because the
     * constructors call it after super, it replaces any padding set from XML attributes; mPadding
     * must already exist at that point.
     */
    private void applyFrame() {
        mFrame = getResources().getDrawable(R.drawable.rounded_frame);
        mFrame.getPadding(mPadding);
        setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        
        canvas.save();
        
        // mClipRect is built in onSizeChanged from the current size and the frame's padding.
        canvas.clipRect(mClipRect);
        
        super.draw(canvas);
        
        // The clip is restored before the frame is drawn, so the frame itself is not clipped to
        // the inner area.
        canvas.restore();
        
        mFrame.setBounds(0, 0, getWidth(), getHeight());
        mFrame.draw(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        mFrame.getPadding(mPadding);
        
        // For example, a 200 x 100 view with padding of 4 on every side clips to (4, 4, 196, 96).
        mClipRect = new RectF(mPadding.left, mPadding.top, w-mPadding.right, h-mPadding.bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mFrame.getPadding(mPadding);
    }
}
