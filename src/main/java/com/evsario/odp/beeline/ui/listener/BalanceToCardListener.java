/*
 * Sends the user from a balance to the product cards tied to it. newInstance returns null when the
 * balance is null or UserInfo finds no cards for it, so callers must handle null. On a click, a
 * single card opens straight away, and several cards open a ListDialog of their titles, from which
 * the chosen card opens. Both paths open ODPMainScreen with SHOW_MENU from the application
 * context, adding FLAG_ACTIVITY_NEW_TASK.
 */
package com.evsario.odp.beeline.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.dialogs.ListDialog;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.UserInfo;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.utils.Util;

import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * Класс отвечает за то, чтобы перенаправить пользователя из баланса на забаленсный продукт (услугу)
 */
public class BalanceToCardListener implements View.OnClickListener
{

    /**
     * The empty list given here is replaced by the constructor's list.
     */
    private ArrayList<com.evsario.ussdmenu.data.CardItem> cards = new ArrayList<>();

    public static BalanceToCardListener newInstance(Balance userBalance)
    {
        BalanceToCardListener listener = null;

        if ( userBalance == null )
            return listener;

        ArrayList<CardItem> dependentCards = UserInfo.findCardByBalance( userBalance );

        // Only a non-empty list produces a listener, so onClick always has at least one card.
        if ( dependentCards != null && dependentCards.size() > 0 )
        {
            listener = new BalanceToCardListener( dependentCards );
        }

        return listener;
    }


    /**
     * @param cards - список продуктов (услуг), у которых баланс, с которого хотят перйти.. может быть в единственном числе
     */
    private BalanceToCardListener(ArrayList<CardItem> cards)
    {
        this.cards = cards;
    }

    @Override
    public void onClick(View v)
    {
        if ( v != null )
        {
            if ( cards.size() == 1 )
            {
                goToCard( cards.get( 0 ).getId() );
            }
            else
            {
                // The view's context must be an ODPMainScreen, or the cast throws
                // ClassCastException.
                showListDialog( ( ODPMainScreen ) v.getContext() );
            }
        }
    }

    private void showListDialog( Activity activity )
    {
        // ids and items are parallel lists, and cards with empty titles are left out of both, so
        // dialog position i maps to ids.get(i): cards A (id 5), untitled (7) and B (9) give items
        // [A, B] and ids [5, 9], and picking position 1 opens 9.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();
        for ( int i = 0; i < cards.size(); i++ )
        {
            CardItem cardItem = cards.get( i );

            if ( !TextUtils.isEmpty( cardItem.getTitle() ) )
            {
                ids.add( cardItem.getId() );
                items.add( cardItem.getTitle().toString() );
            }
        }

        BalanceItemSelectListener listener = new BalanceItemSelectListener( ids );
        ListDialog.showDialog( activity, Util.getString( R.string.go_to ), items, listener );
    }


    private void goToCard(int cardId)
    {
        Intent intent = new Intent( ODPApplication.getInstance(), ODPMainScreen.class );
        intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
        intent.putExtra( "menu_id", cardId );
        // The new-task flag is needed because the intent is started from the application context,
        // which is not an activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        ODPApplication.getInstance().startActivity( intent );
    }

    private class BalanceItemSelectListener implements ListDialog.ListDialogSelectItemListener
    {
        /**
         * Holds the menu ids in the same order as the dialog's items.
         */
        ArrayList<Integer> ids = new ArrayList<>();

        public BalanceItemSelectListener(ArrayList<Integer> ids)
        {
            this.ids = ids;
        }


        @Override
        public void onItemSelected(int position)
        {

            // The dialog position indexes ids directly; this relies on the two lists built in
            // showListDialog staying parallel.
            goToCard( ids.get( position ) );
        }


        private void goToCard(int cardId)
        {
            Intent intent = new Intent( ODPApplication.getInstance(), ODPMainScreen.class );
            intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
            intent.putExtra( "menu_id", cardId );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

            ODPApplication.getInstance().startActivity( intent );
        }

    }
}
