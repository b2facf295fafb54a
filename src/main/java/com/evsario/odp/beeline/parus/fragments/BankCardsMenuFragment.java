/*
 * Shows a menu of three text entries for managing bank cards: add a card, unregister a card and
 * list the cards. Each entry restarts ODPMainScreen with an intent action. The two list entries
 * also pass a BANK_CARD_MODE extra holding a BankCardListFragment mode. The unregister entry is
 * visible and clickable only when the subscriber has more than one card. The view is inflated in
 * onCreateView, and lookups, handlers and the title are set in onViewCreated.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class BankCardsMenuFragment extends FragmentBase
{
	private View rootView;

	private TextView createMenuItem;
	private TextView deleteMenuItem;
	private TextView listMenuItem;

	public static final String BANK_CARDS_MENU = "BANK_CARDS_MENU";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.bank_cards_menu_layout, container, false);

		return rootView;
	}

	/**
	 * initializeComponents must run first, because setEventHandlers attaches listeners to the
	 * fields it fills.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		initializeComponents();

		setEventHandlers();

		updateMainTitle();
	}

	/**
	 * Casts the host to ODPMainScreen, so the fragment must be shown inside that activity.
	 */
	private void updateMainTitle()
	{
		ODPMainScreen partyActivity = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) partyActivity.getApplication();
		UILocalization localization = application.getUiLocalization();
		partyActivity.setParusTitle(localization.getManageBankCards());
	}

	private void setEventHandlers()
	{
		View.OnClickListener createMenuItemOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The target activity is chosen by the action string; the add-card screen itself
				// is opened by ODPMainScreen.
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.ADD_NEW_BANK_CARD");
				startActivity(intent);
			}
		};

		createMenuItem.setOnClickListener(createMenuItemOnClickListener);

		ODPApplication application = (ODPApplication) getActivity().getApplication();
		Subscriber subscriber = application.getSubscriber();
		ArrayList<BankCard> bankCards = subscriber.getBankCards();

		// Uses the same threshold as initializeComponents: with null, 0 or 1 card the item is
		// hidden and gets no listener. With 2 cards it opens the list in unregister mode.
		if (bankCards != null && bankCards.size() > 1)
		{

			View.OnClickListener deleteMenuItemOnClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), ODPMainScreen.class);
					intent.setAction("com.evsario.odp.parus.intent.BANK_CARD_LIST");
					// ODPMainScreen receives the list mode under the key BANK_CARD_MODE.
					intent.putExtra("BANK_CARD_MODE", BankCardListFragment.UNREGISTER_MODE);
					startActivity(intent);
				}
			};

			deleteMenuItem.setOnClickListener(deleteMenuItemOnClickListener);
			getResources().getColor(android.R.color.transparent);
		}

		View.OnClickListener listMenuItemOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.BANK_CARD_LIST");
				// Opens the plain list mode, where a long press on an additional card offers
				// make-main and delete.
				intent.putExtra("BANK_CARD_MODE", BankCardListFragment.JUST_LIST_MODE);
				startActivity(intent);
			}
		};
		listMenuItem.setOnClickListener(listMenuItemOnClickListener);
	}

	/**
	 * Finds the three entries, applies the shared typeface and sets their localized labels.
	 */
	private void initializeComponents()
	{
		Typeface font = ODPApplication.normalTypeface;
		ODPApplication application = (ODPApplication) getActivity().getApplication();
		UILocalization localization = application.getUiLocalization();
		createMenuItem = (TextView) rootView.findViewById(R.id.bank_cards_menu_create);
		createMenuItem.setTypeface(font);
		createMenuItem.setText(localization.getAddNewBankCard());
		deleteMenuItem = (TextView) rootView.findViewById(R.id.bank_cards_menu_delete);
		deleteMenuItem.setTypeface(font);
		deleteMenuItem.setText(localization.getUnregisterCard());
		listMenuItem = (TextView) rootView.findViewById(R.id.bank_cards_menu_list);
		listMenuItem.setTypeface(font);
		listMenuItem.setText(localization.getCardList());
		ODPApplication app = (ODPApplication) getActivity().getApplication();
		Subscriber sub = app.getSubscriber();
		ArrayList<BankCard> cards = sub.getBankCards();

		// A null list counts as having no cards, so the unregister entry is hidden just as it is
		// for a single card.
		if (cards == null || cards.size() <= 1)
		{
			deleteMenuItem.setVisibility(View.GONE);
		} else
			deleteMenuItem.setVisibility(View.VISIBLE);

	}
}
