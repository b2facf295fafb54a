/*
 * On a click, finds the card for a tariff service and opens it in ODPMainScreen with the SHOW_MENU
 * action and the card's id. Nothing happens when the view, the service, the operator or a matching
 * card is missing.
 */
package com.evsario.odp.beeline.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.cabinet.Service;
import com.evsario.ussdmenu.data.CardItem;

public class TarifToCardListener implements View.OnClickListener
{

    private Service service;

    public TarifToCardListener(Service service)
    {
        this.service = service;
    }

    @Override
    public void onClick(View v)
    {
        if ( v != null && service != null )
        {
            CardItem cardItem = null;

            if ( ODPApplication.getInstance().getOperator() != null )

            {
                // The lookup by the service's BNOn number comes first; the SOC lookup runs only
                // when that finds no card.
                cardItem = ODPApplication.getInstance().getOperator().findByBNumber( service.getBNOn() );
                if ( cardItem == null ) cardItem = ODPApplication.getInstance().getOperator().findBySOC( service.getSOC() );
            }


            if ( cardItem != null )
            {
                goToCard( v.getContext(), cardItem.getId() );
            }
        }
    }


    private void goToCard(Context context, int cardId)
    {
        // The intent is started from the clicked view's context, with no extra flags.
        Intent intent = new Intent( context, ODPMainScreen.class );
        intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
        intent.putExtra( "menu_id", cardId );

        context.startActivity( intent );
    }

}
