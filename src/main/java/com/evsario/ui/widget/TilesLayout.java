/*
 * Arranges visible children as tiles in a grid of gridSize columns, putting each child into the
 * first free cell in row-major order. A child's LayoutParams size makes it span one cell, two
 * cells (beside the next cell when that cell is free, else below), or a 2x2 block (or two cells
 * below when the block is not free). onMeasure and onLayout replay the same placement over a
 * boolean occupancy grid, and they share childIndex, rows and filled. onLayout relies on the
 * tileWidth, tileHeight and child sizes set by the measure pass before it. With one column and an
 * aspect ratio of 0, the tiles become a vertical list sized by each child's own height.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tj.beeline.odp.R;

public class TilesLayout extends ViewGroup {

  /**
   * Applied when the attribute set gives no grid size.
   */
  private static final int DEFAULT_GRID_SIZE = 2;

  /**
   * Starting at 1 lets setGridSize in the constructor store any other value; a value of 1 is
   * already in place.
   */
  private int gridSize = 1;
  /**
   * Cell size is computed in onMeasure and reused by onLayout to place cells; tileHeight is
   * tileWidth times the aspect ratio.
   */
  private int tileWidth;
  private int tileHeight;
  /**
   * A value of 0 together with one column switches both passes into list mode.
   */
  private float tileAspectRatio;
  private int childPadding;
  /**
   * Cursor into the child list, reset to 0 at the start of each measure or layout pass and
   * advanced by getNextVisibleChild.
   */
  private int childIndex;

  // mutable state used during layout operations
  private boolean[][] filled;
  /**
   * Number of rows in filled; set by allocateFilled and read by the row loops of both passes.
   */
  private int rows;

  public TilesLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Resource default for the gap, overridden below when the attribute is set.
    childPadding = context.getResources().getDimensionPixelOffset(R.dimen.defaultChildPadding);

    // Attributes are read by index: 0 is grid size, 1 is child padding and 2 is tile aspect ratio;
    // recycle runs in finally even if a setter throws.
    TypedArray ta = context.obtainStyledAttributes(attrs, com.evsario.odp.data.R.styleable.TilesLayout);
    try {
      setGridSize(ta.getInt(0, DEFAULT_GRID_SIZE));
      setChildPadding(ta.getDimensionPixelOffset(1, childPadding));
      setTileAspectRatio(ta.getFloat(2, 1.0f));
    } finally {
      ta.recycle();
    }
  }

  public TilesLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TilesLayout(Context context) {
    this(context, null);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams();
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
    return new LayoutParams(params);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
    // Rejecting other param types makes the framework convert them through generateLayoutParams,
    // so the casts in both passes get this class.
    return params instanceof LayoutParams;
  }

  /**
   * Allocates the data structure needed to mark spots that have been taken up by tiles.
   */
  private void allocateFilled() {
    // Count the grid spaces needed by the visible children
    int length = 0;
    for (int i = 0, L = getChildCount(); i < L; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == View.GONE) {
        continue;
      }

      LayoutParams params = (LayoutParams) child.getLayoutParams();
      switch (params.getSize()) {
        case LayoutParams.SIZE_LARGE:
          // A large child counts 4 cells, a medium one 3 and any other 1.
          length += 4;
          break;
        case LayoutParams.SIZE_MEDIUM:
          length += 3;
          break;
        default:
          length += 1;
          break;
      }
    }

    // Rows are the cell count divided by the column count, plus one; for example, three small
    // children in 2 columns give 3/2+1 = 2 rows.
    rows = (length / gridSize) + 1;
    filled = new boolean[rows][gridSize];
  }

  /**
   * Allocates on first use after a pass has nulled filled, then clears every cell; rows and
   * gridSize at allocation time set the bounds.
   */
  private void resetFilled() {
    if (filled == null) {
      allocateFilled();
    }

    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < gridSize; col++) {
        filled[row][col] = false;
      }
    }
  }

  /**
   * Returns the next non-GONE child from childIndex onward, moving the cursor past skipped
   * children, or null when no children remain.
   */
  private View getNextVisibleChild() {
    View child;

    while (childIndex < getChildCount()) {
      child = getChildAt(childIndex++);
      if (child.getVisibility() != View.GONE) {
        return child;
      }
    }

    return null;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With no children it returns early, before any tile sizes are computed.
    if (getChildCount() == 0) {
      setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int w = MeasureSpec.getSize(widthMeasureSpec);
    int height = 0;

    // Example: width 1000, no padding, 2 columns and childPadding 20 give spacing 20 and tileWidth
    // (1000-20)/2 = 490; with ratio 1.0, tileHeight is 490.
    int childSpacing = (getGridSize() - 1) * childPadding;
    tileWidth = (w - getPaddingLeft() - getPaddingRight() - childSpacing) / getGridSize();
    tileHeight = Math.round(tileWidth * tileAspectRatio);

    View child = null;
    childIndex = 0;
    resetFilled();

    int top, left, tileLeft, tileTop, tileRight, tileBottom;
    // bottom edge of the most recently measured tile
    int bottom = getPaddingTop() + tileHeight;
    int childWidthMeasureSpec, childHeightMeasureSpec;

    rowEnd:
    for (int row = 0; row < rows; row++) {
      // Grid mode places row r at paddingTop + r*(tileHeight+childPadding).
      top = row > 0 && getGridSize() == 1 && tileAspectRatio == 0f
          ? bottom + childPadding
          : getPaddingTop() + (row * (tileHeight + childPadding));
      for (int column = 0; column < gridSize; column++) {
        left = getPaddingLeft() + (column * (tileWidth + childPadding));
        if (filled[row][column]) {
          // someone has claimed this spot already, skip to next
          continue;
        }

        // Claim the current open location for this placement
        filled[row][column] = true;

        // Find next visible child to fill in the next space
        child = getNextVisibleChild();
        if (child == null) {
          // The labelled break leaves both loops once children run out; the cell claimed just
          // before is then unused.
          break rowEnd;
        }

        LayoutParams cparams = (LayoutParams) child.getLayoutParams();

        tileLeft = left;
        tileTop = top;
        tileRight = left + tileWidth;
        tileBottom = top + tileHeight;

        switch (cparams.getSize()) {
          case LayoutParams.SIZE_MEDIUM:
            // A medium tile widens across the next column when it is not in the last column and
            // that cell is free; tileWidth 490 and a gap of 20 give 490*2+20 = 1000.
            if (column != gridSize - 1 && !filled[row][column + 1]) {
              filled[row][column + 1] = true;
              tileRight = left + tileWidth * 2 + childPadding;
              tileBottom = top + tileHeight;
              break;
            }

            // Otherwise it takes the cell below, so its height is two tiles plus one gap.
            filled[row + 1][column] = true;
            tileBottom = top + tileHeight * 2 + childPadding;
            break;
          case LayoutParams.SIZE_LARGE:
            // A large tile takes a 2x2 block only when all three other cells are free; otherwise
            // it falls back to the vertical two-cell shape.
            if (column != gridSize - 1
                && !filled[row][column + 1]
                && !filled[row + 1][column]
                && !filled[row + 1][column + 1]) {
              filled[row][column + 1] = true;
              filled[row + 1][column] = true;
              filled[row + 1][column + 1] = true;
              tileRight = left + tileWidth * 2 + childPadding;
              tileBottom = top + tileHeight * 2 + childPadding;
              break;
            }

            filled[row + 1][column] = true;
            tileBottom = top + tileHeight * 2 + childPadding;
            break;
          default:
            break;

        }

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tileRight - tileLeft, MeasureSpec.EXACTLY);
        // In list mode the child measures its own height at the exact tile width, and that height
        // sets the tile bottom.
        if (getGridSize() == 1 && tileAspectRatio == 0.0f) {
          childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
          child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
          tileBottom = top + child.getMeasuredHeight();
        } else {
          childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tileBottom - tileTop, MeasureSpec.EXACTLY);
          child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // Height tracks the lowest tile bottom, which already includes the top padding.
        height = Math.max(height, tileBottom);
        bottom = tileBottom;
      }
    }

    height += getPaddingBottom();
    setMeasuredDimension(w, height);

    // Nulled so the next pass reallocates filled for the current children.
    filled = null;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    View child;
    top += getPaddingTop();
    // bottom starts at the padded top as the seed for list-mode row positions; the incoming top is
    // replaced in the row loop.
    bottom = top;

    child = null;
    childIndex = 0;
    resetFilled();

    for (int row = 0; row < rows; row++) {
      // Same row-top rule as onMeasure, but list mode uses the bottom of the last child laid out.
      top = row > 0 && getGridSize() == 1 && tileAspectRatio == 0.0f
          ? bottom + childPadding
          : getPaddingTop() + (row * (tileHeight + childPadding));
      for (int column = 0; column < gridSize; column++) {
        left = getPaddingLeft() + (column * (tileWidth + childPadding));
        if (filled[row][column]) {
          // someone has claimed this spot already, skip to next
          continue;
        }

        // Here the child is fetched before the cell is claimed; the claims still mirror onMeasure,
        // so each child lands where it was measured.
        child = getNextVisibleChild();
        if (child == null) {
          break;
        }

        // Claim the current open location for this placement
        filled[row][column] = true;

        LayoutParams cparams = (LayoutParams) child.getLayoutParams();

        switch (cparams.getSize()) {
          case LayoutParams.SIZE_MEDIUM:
            if (column != gridSize - 1 && !filled[row][column + 1]) {
              filled[row][column + 1] = true;
              break;
            }
            filled[row + 1][column] = true;
            break;
          case LayoutParams.SIZE_LARGE:
            if (column != gridSize - 1
                && !filled[row][column + 1]
                && !filled[row + 1][column]
                && !filled[row + 1][column + 1]) {
              filled[row][column + 1] = true;
              filled[row + 1][column] = true;
              filled[row + 1][column + 1] = true;
              break;
            }
            filled[row + 1][column] = true;
            break;
          default:
            break;
        }

        // Bounds come from the measured size, so tile spans and list-mode heights set in onMeasure
        // carry over.
        right = left + child.getMeasuredWidth();
        bottom = top + child.getMeasuredHeight();
        child.layout(left, top, right, bottom);
      }
      // The inner break only ends the column loop; this check also ends the row loop.
      if (child == null) {
        break;
      }
    }

    filled = null;
  }

  public int getGridSize() {
    return gridSize;
  }

  /**
   * This setter and the two below request a layout only when the value changes.
   */
  public void setGridSize(int gridSize) {
    if (this.gridSize != gridSize) {
      this.gridSize = gridSize;
      requestLayout();
    }
  }

  public float getTileAspectRatio() {
    return tileAspectRatio;
  }

  public void setTileAspectRatio(float tileAspectRatio) {
    if (tileAspectRatio != this.tileAspectRatio) {
      this.tileAspectRatio = tileAspectRatio;
      requestLayout();
    }
  }

  public int getChildPadding() {
    return childPadding;
  }

  public void setChildPadding(int childPadding) {
    if (this.childPadding != childPadding) {
      this.childPadding = childPadding;
      requestLayout();
    }
  }

  /**
   * Carries each child's tile size; values other than SIZE_MEDIUM and SIZE_LARGE are placed as one
   * cell.
   */
  public static class LayoutParams extends MarginLayoutParams {
    public static final int SIZE_SMALL = 1;
    public static final int SIZE_MEDIUM = 2;
    public static final int SIZE_LARGE = 3;

    private int tileSize = SIZE_SMALL;

    public LayoutParams() {
      // Width and height are Integer.MIN_VALUE; the passes size children from the tile grid
      // instead.
      super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    /**
     * Width and height are 0; only the tile size matters to this layout.
     */
    public LayoutParams(int tileSize) {
      this(0, 0);
      this.tileSize = tileSize;
    }

    public LayoutParams(MarginLayoutParams source) {
      super(source);
    }

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      TypedArray ta = c.obtainStyledAttributes(attrs, com.evsario.odp.data.R.styleable.TilesLayout_Layout);
      try {
        // Reads the tile size from attribute index 0, with SIZE_SMALL as the default.
        tileSize = ta.getInt(0, SIZE_SMALL);
      } finally {
        ta.recycle();
      }
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public static LayoutParams getTileLayout(int size) {
      return new LayoutParams(size);
    }

    public int getSize() {
      return tileSize;
    }
  }

}
