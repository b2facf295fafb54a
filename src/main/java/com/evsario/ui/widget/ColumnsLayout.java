/*
 * A ViewGroup that places its non-GONE children into columnsCount equal-width columns, filling
 * each row from left to right with childPadding between columns and rows. onMeasure and onLayout
 * walk the children in the same order using the shared cursor childIndex, so the j-th child of
 * every row lands in column j. Each column stacks its own heights, so rows do not line up across
 * columns. The column count and spacing come from the ColumnsLayout styleable, defaulting to 1
 * column and the defaultChildPadding dimension.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tj.beeline.odp.R;

public class ColumnsLayout extends ViewGroup{
    private int columnsCount;
    private int childPadding;
    
    public ColumnsLayout(Context context) {
        this(context, null);
    }
    
    public ColumnsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ColumnsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default spacing is read before the attributes so it can serve as the fallback for
        // the spacing attribute.
        childPadding = context.getResources().getDimensionPixelOffset(R.dimen.defaultChildPadding);
        
        TypedArray a = context.obtainStyledAttributes(attrs, com.evsario.odp.data.R.styleable.ColumnsLayout);
        try {
           setColumns(a.getInt(0, 1));
           setChildSpacing(a.getDimensionPixelOffset(1, childPadding));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Splits the inner width, minus the gaps between columns, evenly. For example, width 320,
        // padding 10 on each side, 3 columns and spacing 6 give (320 - 20 - 12) / 3 = 96. Integer
        // division drops any remainder.
        int colWidth = (width-getPaddingLeft()-getPaddingRight()-(columnsCount-1)*childPadding)/columnsCount;
        
        int visibleCount = getVisibleCount();
        
        // Rounds up, so 7 visible children in 3 columns give 2 + 1 = 3 rows.
        int rows = visibleCount/columnsCount+(visibleCount%columnsCount > 0 ? 1 : 0);

        int[] colHeight = new int[columnsCount];
        
        int childWidthSpec = MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY);
        // Children get the exact column width and an unspecified height, so each takes its natural
        // height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        
        if(rows > 0) {
            // The cursor must be reset before each walk, because getNextVisibleChild advances it.
            childIndex = 0;
            for(int i=0; i < rows; i++) {
                for(int j=0; j < columnsCount; j++) {
                    View child = getNextVisibleChild();
                    if(child != null) {
                        child.measure(childWidthSpec, childHeightSpec);
                        // Spacing is added after every child here, including the children of the
                        // last row.
                        colHeight[j] += child.getMeasuredHeight()+childPadding;
                    }
                }
            }
            
            for(int j=0; j < columnsCount; j++)
                maxHeight = Math.max(maxHeight, colHeight[j]);
        }
        
        maxHeight += getPaddingTop()+getPaddingBottom();
        
        // The width is taken from the spec size whatever the spec mode is.
        setMeasuredDimension(width, maxHeight);
    }
    
    /**
     * Cursor shared by the measure and layout walks; each walk resets it to 0 before use.
     */
    private int childIndex;
    
    /**
     * Returns the next non-GONE child at or after childIndex and moves past any GONE ones. It
     * returns null once the children run out, which leaves the trailing cells of a short last row
     * empty.
     */
    private View getNextVisibleChild() {
        while(childIndex < getChildCount()) {
            View child = getChildAt(childIndex++);
            if(child.getVisibility() != View.GONE) {
                return child;
            }
        }
        return null;
    }
    
    private int getVisibleCount() {
        int count = 0;
        final int N = getChildCount();
         for(int i=0; i < N; i++) {
             final View child = getChildAt(i);
             if(child.getVisibility() != View.GONE) count++;
         }
         return count;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
        int visibleCount = getVisibleCount();
        int rows = visibleCount/columnsCount+(visibleCount%columnsCount > 0 ? 1 : 0);
        
        if(rows > 0) {
            int[] tops = new int[columnsCount];
        
            for(int i=0; i < columnsCount; i++) tops[i] = getPaddingTop();
            
            childIndex = 0;
            
            for(int i=0; i < rows; i++) {
                int left = getPaddingLeft();
                for(int j=0; j < columnsCount; j++) {
                    View child = getNextVisibleChild();
                    if(child != null) {
                        // Each child is placed at its column's current top. left then advances by
                        // the child's measured width plus the spacing, so columns line up because
                        // every child was measured at colWidth.
                        child.layout(left, tops[j], left+child.getMeasuredWidth(), tops[j]+child.getMeasuredHeight());
                        // No gap is added below the children of the last row.
                        tops[j] += child.getMeasuredHeight()+(i == rows-1 ? 0 : childPadding);
                        left += child.getMeasuredWidth()+childPadding;
                    }
                }
            }
        }
    }
    
    /**
     * Both setters request a new layout only when the value actually changes.
     */
    public void setColumns(int columns) {
        if(columns != columnsCount) {
            columnsCount = columns;
            requestLayout();
        }
    }
    
    public int getColumns() {
        return columnsCount;
    }
    
    public void setChildSpacing(int childSpacing) {
        if(childSpacing != childPadding) {
            childPadding = childSpacing;
            requestLayout();
        }
    }
    
    public int getChildSpacing() {
        return childPadding;
    }
}
