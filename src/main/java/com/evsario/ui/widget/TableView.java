/*
 * Draws a text table supplied by a TableViewAdapter straight onto the canvas, with no child views.
 * onMeasure sizes each column to its widest cell text. It then fits the total to the width spec by
 * growing or shrinking one variable column and, if that is not enough, by taking width from the
 * other columns left to right. getTotalHeight and onDraw wrap text into the column widths that
 * onMeasure stores, so a measure pass must come before drawing. Each cell is wrapped with a
 * StaticLayout, each row takes the height of its tallest cell, and an optional divider line is
 * drawn under each row.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class TableView extends View {
    private static String TAG = TableView.class.getName();
    /**
     * Static, so a color or stroke width set through any TableView applies to every instance.
     */
    private static Paint dividerPaint = new Paint();
    private TableViewAdapter mAdapter;
    /**
     * Pixel width per column, rebuilt from the adapter on every measure and then fitted; onDraw
     * and getTotalHeight read it.
     */
    private int[] mColumnWidths;
    /**
     * Index of the column that takes extra or missing width; out-of-range values fall back to
     * column 0.
     */
    private int mVariableColumn = 0;
    /**
     * Space added to the right of every column but the last, and below rows.
     */
    private int mCellPadding = 0;
    private boolean mDrawDividers = true;

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    static {
        dividerPaint.setColor(Color.GRAY);
    }

    public TableView(Context context) {
        this(context, null);
    }

    public void setDividerColor(int color) {
        // Takes a color resource id, not a color value, and resolves it through the view's
        // context.
        dividerPaint.setColor(ContextCompat.getColor(getContext(), color));
    }

    public void setDividerHeight(int height) {
        dividerPaint.setStrokeWidth(height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mColumnWidths is filled only by onMeasure under the same adapter checks, so drawing
        // relies on it matching the adapter's current column count.
        if (mAdapter == null || mAdapter.getColumns() <= 0 || mAdapter.getRows() <= 0) {
            return;
        }
        int rowTop = getPaddingTop();
        final int ROWS = mAdapter.getRows();
        for (int row = 0; row < ROWS; row++) {

            int rowHeight = 0;
            int columnLeft = getPaddingLeft();

            int maxLineHeight = getMaxRowLineHeight(row);
            final int COLUMNS = mAdapter.getColumns();

            for (int column = 0; column < COLUMNS; column++) {
                TextPaint tp = mAdapter.getTextPaint(row, column);
                Paint.Align align = mAdapter.getAlign(row, column);
                // Padding is reserved only for non-last columns wider than it, so the wrap width
                // stays positive whenever it is subtracted.
                int cellpadding = ((column < COLUMNS - 1 && mColumnWidths[column] > mCellPadding) ? mCellPadding : 0);
                // Cells in smaller fonts are pushed down by the difference from the row's largest
                // text size: with sizes 20 and 14 in one row, the size-14 cell starts 6 px lower.
                int voffset = maxLineHeight - getTextSize(tp);
                StaticLayout layout = new StaticLayout(mAdapter.getString(row, column), tp, mColumnWidths[column] - cellpadding,
                        align == Paint.Align.CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                // Row height is the tallest wrapped cell plus cell padding, and the next row
                // starts there.
                rowHeight = Math.max(rowHeight, layout.getHeight() + mCellPadding);
                canvas.save();

                // Right-aligned text is laid out left-aligned and the whole block is shifted so
                // its widest line ends at the column's right edge minus padding; shorter lines
                // keep their left edge.
                if (align == Paint.Align.RIGHT) {
                    float maxWidth = 0;
                    if (layout.getLineCount() > 0) {
                        for (int i = 0; i < layout.getLineCount(); i++) {
                            maxWidth = Math.max(maxWidth, layout.getLineWidth(i));
                        }
                    }
                    canvas.translate(mColumnWidths[column] + columnLeft - cellpadding - maxWidth, rowTop + voffset);
                } else if (align == Paint.Align.CENTER) {
                    canvas.translate(columnLeft, rowTop + voffset);
                } else {
                    canvas.translate(columnLeft, rowTop + voffset);
                }

                layout.draw(canvas);
                canvas.restore();
                columnLeft += mColumnWidths[column];
            }
            rowTop += rowHeight;
            if (mDrawDividers) {
                // The divider spans the full canvas width, and one is drawn under the last row
                // too.
                canvas.drawLine(0, rowTop, canvas.getWidth(), rowTop, dividerPaint);
            }
        }

    }

    private int getTextSize(TextPaint textPaint) {
        return (int) Math.ceil(textPaint.getTextSize());
    }

    /**
     * Find row height. It's a maximal font space through whole row.
     *
     * @param row row index
     * @return Maximal font space through whole row.
     */
    private int getMaxRowLineHeight(int row) {
        // Uses each paint's text size rounded up, not font metrics.
        int result = 0;
        final int N = mAdapter.getColumns();
        for (int column = 0; column < N; column++) {
            result = Math.max(result, getTextSize(mAdapter.getTextPaint(row, column)));
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no adapter or an empty table, default View measuring applies and mColumnWidths is
        // left as it was.
        if (mAdapter == null || mAdapter.getColumns() == 0 || mAdapter.getRows() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        initColumnWidths();

        // UNSPECIFIED takes the natural total, AT_MOST takes the smaller of the limit and the
        // total and shrinks columns to fit, and EXACTLY shrinks or grows to the given width;
        // totals include horizontal padding.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            width = getSumWidth();
        } else if (wMode == MeasureSpec.AT_MOST) {
            int totalWidth = getSumWidth();
            width = Math.min(width, totalWidth);
            if (totalWidth > width) {
                adjustColumnWidths(width, totalWidth);
            }
        } else if (wMode == MeasureSpec.EXACTLY) {
            int totalWidth = getSumWidth();
            if (totalWidth > width) {
                adjustColumnWidths(width, totalWidth);
            } else if (totalWidth < width) {
                int stretchColumn = mVariableColumn;
                if (stretchColumn >= mColumnWidths.length) {
                    stretchColumn = 0;
                }
                // Only EXACTLY grows a column; AT_MOST never widens past the natural total.
                mColumnWidths[stretchColumn] += width - totalWidth; //Give the remaining width to the variable column.
            }
        }

        // EXACTLY keeps the spec height even when the rows need more or less.
        if (hMode == MeasureSpec.UNSPECIFIED) {
            height = getTotalHeight();
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, getTotalHeight());
        }

        setMeasuredDimension(width, height);
    }

    private int getTotalHeight() {
        // Rows are wrapped at the fitted column widths and left-aligned, since alignment does not
        // change height; every row but the last adds cell padding below it.
        int result = getPaddingTop() + getPaddingBottom();
        final int ROWS = mAdapter.getRows();
        for (int row = 0; row < ROWS; row++) {
            int rowHeight = 0;
            final int COLUMNS = mAdapter.getColumns();
            for (int column = 0; column < COLUMNS; column++) {
                int cellpadding = ((column < COLUMNS - 1 && mColumnWidths[column] > mCellPadding) ? mCellPadding : 0);
                StaticLayout layout = new StaticLayout(mAdapter.getString(row, column), mAdapter.getTextPaint(row, column),
                        mColumnWidths[column] - cellpadding, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                int height = layout.getHeight();
                rowHeight = Math.max(rowHeight, height + ((row < ROWS - 1) ? mCellPadding : 0));
            }
            result += rowHeight;
        }
        return result;
    }

    /**
     * Removes the overflow from the stretch column. If that drives it negative, the shortfall is
     * taken from the other columns left to right, zeroing each until one can cover the rest.
     * Example: widths 50, 30, 40 with column 1 stretching and overflow 60 leave column 1 at -30,
     * so it becomes 0 and column 0 drops to 20, giving 20, 0, 40.
     */
    private void adjustColumnWidths(int desiredWidth, int currentWidth) {
        // Falls back to column 0 when the variable column is out of range.
        int stretchColum = mVariableColumn != 0 && mVariableColumn < mAdapter.getColumns() ? mVariableColumn : 0;
        mColumnWidths[stretchColum] -= (currentWidth - desiredWidth);
        if (mColumnWidths[stretchColum] < 0) {
            int adjust = -mColumnWidths[stretchColum];
            mColumnWidths[stretchColum] = 0;
            final int COLUMNS = mColumnWidths.length;
            for (int column = 0; column < COLUMNS; column++) {
                if (column == stretchColum) {
                    mColumnWidths[column] = 0;
                } else {
                    if (adjust <= mColumnWidths[column]) {
                        mColumnWidths[column] -= adjust;
                        break;
                    } else {
                        adjust -= mColumnWidths[column];
                        mColumnWidths[column] = 0;
                    }
                }
            }
        }

    }

    private int getSumWidth() {
        int result = getPaddingLeft() + getPaddingRight();
        final int COLUMNS = mColumnWidths.length;
        for (int column = 0; column < COLUMNS; column++) {
            result += mColumnWidths[column];
        }
        return result;
    }

    /**
     * Each column starts at 0 and takes the widest unwrapped desired width of its non-empty cells,
     * rounded up, plus cell padding for every column but the last; a column holding only empty
     * cells stays 0.
     */
    private void initColumnWidths() {
        mColumnWidths = new int[mAdapter.getColumns()];
        final int ROWS = mAdapter.getRows();
        for (int row = 0; row < ROWS; row++) {
            final int COLUMNS = mAdapter.getColumns();
            for (int column = 0; column < COLUMNS; column++) {
                final String content = mAdapter.getString(row, column);
                if (!TextUtils.isEmpty(content)) {
                    mColumnWidths[column] = Math.max(mColumnWidths[column],
                            (int) Math.ceil(Layout.getDesiredWidth(content, mAdapter.getTextPaint(row, column)))
                            + ((column < COLUMNS - 1) ? mCellPadding : 0));
                }
            }
        }
    }

    public TableViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Setting a new adapter remeasures and redraws; passing the same instance again does nothing,
     * so changes inside it need their own requestLayout.
     */
    public void setAdapter(TableViewAdapter mAdapter) {
        if (this.mAdapter != mAdapter) {
            this.mAdapter = mAdapter;
            requestLayout();
            invalidate();
        }
    }

    public int getVariableColumn() {
        return mVariableColumn;
    }

    public void setVariableColumn(int col) {
        if (this.mVariableColumn != col) {
            this.mVariableColumn = col;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only stores the flag, which shows at the next draw.
     */
    public void setDrawDividers(boolean mDrawDividers) {
        this.mDrawDividers = mDrawDividers;
    }

    public int getCellPadding() {
        return mCellPadding;
    }

    public void setCellPadding(int mCellPadding) {
        if (this.mCellPadding != mCellPadding) {
            this.mCellPadding = mCellPadding;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Supplies the row and column counts and, for each cell, its text, paint and alignment;
     * measure and draw read them again on every pass.
     */
    public interface TableViewAdapter {
        int getRows();

        int getColumns();

        TextPaint getTextPaint(int row, int column);

        Paint.Align getAlign(int row, int column);

        String getString(int row, int column);
    }
}
