/*
 * Arranges visible children in a grid of equal-width columns with fixed spacing, where full rows
 * stack inside each column and any leftover children form a final row with wider cells. onMeasure
 * walks the children row by row and adds up each column's height. It then stretches the last full
 * row and the leftover row so every column ends at the same bottom. onLayout walks the children in
 * the same order and places them by their measured sizes. Both passes share the childIndex cursor
 * through getNextVisibleChild and reset it first, and GONE children are skipped throughout.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tj.beeline.odp.R;

public class NewsPaperLayout extends ViewGroup {
    /**
     * Gap in pixels both between columns and between stacked children; it starts as the resource
     * default and is also the fallback for the styled attribute.
     */
    private int childPadding;
    private int columnsCount;
    /**
     * Cursor into the child list for getNextVisibleChild; measure and layout reset it to 0, and
     * measure rewinds it to walk a row a second time.
     */
    private int childIndex;
    public NewsPaperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before the attributes are read, since the spacing attribute defaults to this
        // value and setChildSpacing ignores an unchanged value.
        childPadding = context.getResources().getDimensionPixelOffset(R.dimen.defaultChildPadding);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.evsario.odp.data.R.styleable.NewsPaperLayout);
        try {
            // Attribute index 0 is the column count (default 1) and index 1 the spacing;
            // setColumns always assigns here because columnsCount starts at 0.
            setColumns(a.getInt(0, 1));
            setChildSpacing(a.getDimensionPixelOffset(1, childPadding));
        } finally {
            a.recycle();
        }
    }

    public NewsPaperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsPaperLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330, no padding, 3 columns and spacing 15 give (330 - 30) / 3 = 100 px
        // per cell.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight() - (columnsCount - 1) * childPadding) / columnsCount;
        int height = 0;

        int N, rows, lastItemsCount;
        N = getVisibleCount();
        // Example: 7 visible children in 3 columns give 2 full rows and 1 leftover child.
        rows = N / columnsCount;
        lastItemsCount = N % columnsCount;

        int[] columnHeight = new int[columnsCount];
        childIndex = 0;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // All full rows except the last are measured at natural height, and each adds its height
        // plus one spacing to its column.
        for (int row = 0; row < rows - 1; row++) {
            for (int col = 0; col < columnsCount; col++) {
                View v = getNextVisibleChild();
                v.measure(childWidthSpec, childHeightSpec);
                columnHeight[col] += v.getMeasuredHeight() + childPadding;
            }
        }
        // The last full row is measured twice: first at natural height to find the tallest
        // resulting column bottom, then, after rewinding the cursor, each child is forced to
        // exactly the height that brings its column down to that bottom, so all columns end level.
        if (rows > 0) {
            int saveIndex = childIndex;
            for (int col = 0; col < columnsCount; col++) {
                View v = getNextVisibleChild();
                v.measure(childWidthSpec, childHeightSpec);
                height = Math.max(height, columnHeight[col] + v.getMeasuredHeight());
            }
            childIndex = saveIndex;
            for (int col = 0; col < columnsCount; col++) {
                View v = getNextVisibleChild();
                childHeightSpec = MeasureSpec.makeMeasureSpec(height - columnHeight[col], MeasureSpec.EXACTLY);
                v.measure(childWidthSpec, childHeightSpec);
                columnHeight[col] += v.getMeasuredHeight();
            }
        }
        // Leftover children share the full width, so their cells are wider: one leftover child in
        // a 330 px view takes all 330 px. They sit one spacing below column col and are again
        // measured, rewound and forced to a common bottom.
        if (lastItemsCount > 0) {
            cellWidth = (width - getPaddingLeft() - getPaddingRight() - (lastItemsCount - 1) * childPadding) / lastItemsCount;
            childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int saveIndex = childIndex;
            for (int col = 0; col < lastItemsCount; col++) {
                View v = getNextVisibleChild();
                v.measure(childWidthSpec, childHeightSpec);
                height = Math.max(height, columnHeight[col] + childPadding + v.getMeasuredHeight());
            }
            childIndex = saveIndex;
            for (int col = 0; col < lastItemsCount; col++) {
                View v = getNextVisibleChild();
                childHeightSpec = MeasureSpec.makeMeasureSpec(height - columnHeight[col] - childPadding, MeasureSpec.EXACTLY);
                v.measure(childWidthSpec, childHeightSpec);
            }
        }
        // Measured width is always the spec size whatever its mode; height is the lowest column
        // bottom plus vertical padding.
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * Returns the next child at or after childIndex that isn't GONE and advances past it, or null
     * once the children run out.
     */
    private View getNextVisibleChild() {
        View v;
        while (childIndex < getChildCount()) {
            v = getChildAt(childIndex++);
            if (v.getVisibility() != GONE) {
                return v;
            }
        }
        return null;
    }

    private int getVisibleCount() {
        int result = 0;
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                result++;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int N, rows, lastItemsCount;
        N = getVisibleCount();
        rows = N / columnsCount;
        lastItemsCount = N % columnsCount;

        int[] columnHeight = new int[columnsCount];
        for (int col = 0; col < columnsCount; col++) {
            columnHeight[col] = getPaddingTop();
        }
        childIndex = 0;
        // Tops come from each column's running height and lefts from the previous cell's measured
        // width plus spacing, in the same order onMeasure walked.
        for (int row = 0; row < rows; row++) {
            int left = getPaddingLeft();
            for (int col = 0; col < columnsCount; col++) {
                View v = getNextVisibleChild();
                v.layout(left, columnHeight[col], left + v.getMeasuredWidth(), columnHeight[col] + v.getMeasuredHeight());
                columnHeight[col] += v.getMeasuredHeight() + (row == rows - 1 ? 0 : childPadding); //Last row doesn't need a spacing.
                left += v.getMeasuredWidth() + childPadding;
            }
        }
        if (lastItemsCount > 0) {
            int left = getPaddingLeft();
            for (int col = 0; col < lastItemsCount; col++) {
                View v = getNextVisibleChild();
                // columnHeight holds the last full row's bottom without spacing, so the gap is
                // added here.
                v.layout(left, columnHeight[col] + childPadding, left + v.getMeasuredWidth(), columnHeight[col] + childPadding + v.getMeasuredHeight());
                left += v.getMeasuredWidth() + childPadding;
            }
        }
    }

    /**
     * An unchanged value triggers no relayout.
     */
    public void setColumns(int columns) {
        if (columns != columnsCount) {
            columnsCount = columns;
            requestLayout();
        }
    }

    public int getColumns() {
        return columnsCount;
    }

    public void setChildSpacing(int padding) {
        if (padding != childPadding) {
            childPadding = padding;
            requestLayout();
        }
    }

    public int getChildSpacing() {
        return childPadding;
    }
}
