package com.evsario.odp.beeline.ui.listener;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import tj.beeline.odp.R;

/**
 * Title click listener that shows or hides the view below the title and sets the title's arrow
 * to match (collapse arrow while open, expand arrow while closed).
 */
public class CollapsableViewClickListener implements View.OnClickListener
{
    // Weak references, so the listener attached to the title does not by itself keep the views
    // alive.
    private WeakReference<TextView> title;
    private WeakReference<View> collapsableView;

    public CollapsableViewClickListener(TextView title, View collapsableView)
    {
        this.title = new WeakReference<TextView>(title);
        this.collapsableView = new WeakReference<View>(collapsableView);
    }

    @Override
    public void onClick(View view)
    {
        TextView t = title.get();
        View content = collapsableView.get();
        if ( t != null && content != null )
        {
            boolean open = content.getVisibility() == View.GONE;
            content.setVisibility( open ? View.VISIBLE : View.GONE );
            Drawable[] d = t.getCompoundDrawables();
            d[2] = t.getContext().getResources().getDrawable( open ? R.drawable.ic_collapse : R.drawable.ic_expand );
            d[2].setBounds( 0, 0, d[2].getIntrinsicWidth(), d[2].getIntrinsicHeight() );
            t.setCompoundDrawables( d[0], d[1], d[2], d[3] );
        }
    }
}
