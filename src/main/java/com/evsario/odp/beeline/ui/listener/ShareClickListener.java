/*
 * On a click, has the ObjectAsString formatter build a text and passes it to Util.share with the
 * view's context. A null formatter or null view makes the click do nothing.
 */
package com.evsario.odp.beeline.ui.listener;

import android.view.View;

import com.evsario.odp.beeline.ui.formatter.ObjectAsString;
import com.evsario.utils.Util;

/**
 * Слушатель нажатия на кнопку поделиться
 */
public class ShareClickListener implements View.OnClickListener
{

    private ObjectAsString objectAsStringFormatter;

    public ShareClickListener(ObjectAsString formatterObjectAsString)
    {
        this.objectAsStringFormatter = formatterObjectAsString;
    }

    @Override
    public void onClick(View view)
    {
        if ( objectAsStringFormatter != null && view != null )
        {
            // The text is built anew on each click, not when the listener is created.
            String textBody = objectAsStringFormatter.getFormattedString();
            Util.share( textBody, view.getContext() );
        }
    }
}
