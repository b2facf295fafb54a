/*
 * Dialog that shows a card's title, its parent's title and one command from each of the card's
 * command groups. The layout and views are set up in the constructor through init, so
 * setCardItemId can be called before show. setCardItemId stores the id and fills the views by
 * looking the card up through the application's operator.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.MenuItem;

import tj.beeline.odp.R;

public class CommandsDialog extends Dialog
{

    private int cardItemId;
    private ViewGroup list;
    private TextView textCardTitle;
    private TextView textParentTitle;

    public CommandsDialog(Context context)
    {
        super(context);
        init();
    }

    public CommandsDialog(Context context, int theme)
    {
        super(context, theme);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pins the dialog to the top centre of the screen; init has already set its width to full.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Runs from both constructors, so findViewById works before the dialog is shown. The no-title
     * feature has to be requested before setContentView.
     */
    private void init()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commands_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        textParentTitle = (TextView) findViewById(android.R.id.text1);
        textParentTitle.setTypeface(ODPApplication.normalTypeface);
        textCardTitle = (TextView) findViewById(android.R.id.text2);
        textCardTitle.setTypeface(ODPApplication.boldTypeface);
        list = (ViewGroup) findViewById(android.R.id.list);
    }

    public void setCardItemId(int cardItemId)
    {
        this.cardItemId = cardItemId;
        update();
    }

    private void update()
    {
        // The id must refer to a CardItem, since the result is cast. An unknown id gives null and
        // hides both titles.
        CardItem item = (CardItem) ODPApplication.getInstance().getOperator().findById(cardItemId);
        if(item != null)
        {
            // INVISIBLE rather than GONE keeps the parent title's space, so the card title stays
            // in place when there is no parent.
            textParentTitle.setVisibility(View.INVISIBLE);
            if(item.getParent() != null) 
            {
                textParentTitle.setVisibility(View.VISIBLE);
                textParentTitle.setText(item.getParent().getTitle());
            }
            textCardTitle.setText(item.getTitle());
            int N = item.getItemsCount();
            for(int i=0;i<N;i++)
            {
                MenuItem mi = item.getItemByPosition(i);
                // Only CommandGroupItems contribute, and only their first item; empty groups and
                // other item types are skipped. For a card with three groups of sizes 2, 0 and 1,
                // two commands are added.
                if(mi instanceof CommandGroupItem)
                {
                    if(((CommandGroupItem)mi).getItemsCount() > 0) UIHelper.getInstance().addCommand(getContext(),
                            ((CommandGroupItem) mi).getItemByPosition(0), list);
                }
            }
        }else{
            textCardTitle.setVisibility(View.INVISIBLE);
            textParentTitle.setVisibility(View.INVISIBLE);
        }
    }
}
