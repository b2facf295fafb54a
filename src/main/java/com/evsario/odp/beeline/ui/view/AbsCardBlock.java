package com.evsario.odp.beeline.ui.view;

import android.content.Context;
import android.view.View;

/**
 * Class for displaying info block in cabinet screen.
 */
public abstract class AbsCardBlock {

    /**
     * Application context
     */
    protected Context context;

    /**
     * Return instance of View contains info.
     *
     * @return Instance of View.
     */
    public abstract View getView();

    /**
     * Allows determine is there some content in this View or not.
     *
     * @return True, if there some content to display, false otherwise.
     */
    public boolean isContentValid() {
        // Default reports every block as having content; subclasses whose block can be empty
        // override this.
        return true;
    }

    /**
     * Get layout identifier for specified block.
     *
     * @return The resource identifier
     */
    protected abstract int getLayoutId();

    /**
     * Allows determine is card block has valid state
     */
    public abstract boolean isValidState();
}
