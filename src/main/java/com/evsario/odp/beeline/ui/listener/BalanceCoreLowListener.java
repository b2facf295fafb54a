/*
 * Opens the static menu item with id -12 in ODPMainScreen through a SHOW_MENU intent when the view
 * is clicked. If the operator, its menu or that item is missing, the click does nothing.
 */
package com.evsario.odp.beeline.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.StaticMenuItem;

public class BalanceCoreLowListener implements View.OnClickListener
{

	public BalanceCoreLowListener()
	{
	}

	@Override
	public void onClick(View view)
	{
		StaticMenuItem item = getStaticMenuItem( -12 );

		if( item != null )
		{
			goToCard( view.getContext(), item.getId() );
		}
	}

	protected StaticMenuItem getStaticMenuItem( int item )
	{
		// Returns null when there is no operator or no menu; a found item must be a
		// StaticMenuItem, or the cast throws ClassCastException.
		return ODPApplication.getInstance().getOperator() != null && ODPApplication.getInstance().getOperator().getMenu() != null ? (StaticMenuItem) ODPApplication.getInstance().getOperator().getMenu().findById( item ) : null;

	}

	private void goToCard( Context context, int cardId )
	{
		// The intent is started from the clicked view's context.
		Intent intent = new Intent( context, ODPMainScreen.class );
		intent.setAction( "com.evsario.odp.intent.SHOW_MENU" );
		intent.putExtra( "menu_id", cardId );

		context.startActivity( intent );
	}
}
