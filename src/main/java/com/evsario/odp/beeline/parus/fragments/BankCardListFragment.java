/*
 * Shows the subscriber's bank cards in two lists, default cards and additional cards, read from
 * the application's Subscriber, with the behaviour set by a mode passed in the fragment arguments.
 * onCreateView reads the mode, looks up the views, attaches handlers, sets localized text and then
 * builds the adapters. In list mode a long press on an additional card opens a context menu to
 * make it main or delete it. In unregister mode a tap opens a delete dialog. The OK button acts on
 * the selected default card according to the mode. After a deletion, one shared listener reloads
 * both adapters from the Subscriber.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.DetailedBankCardListAdapter;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class BankCardListFragment extends FragmentBase
{
	private View rootView;
	private ListView defaultCardListView;
	private ListView additionalCardListView;
	private TextView defaultCardTitle;
	private TextView additionalCardTitle;
	private TextView header;
	private Button submitButton;

	/**
	 * Starts at 1 (list mode) but is replaced from the arguments in onCreateView; the switch
	 * statements below compare it against the literals 1 to 4.
	 */
	private int mode = 1;
	public static final String BANK_CARD_LIST = "BANK_CARD_LIST";
	public static final String ARG_LIST_MODE = "ARG_LIST_MODE";
	private DetailedBankCardListAdapter defaultCardListAdapter;
	private DetailedBankCardListAdapter additionalCardListAdapter;

	/**
	 * These values must stay 1 to 4, because resetUItext and the submit handler switch on those
	 * literal numbers rather than on these fields.
	 */
	public static int JUST_LIST_MODE = 1;
	public static int UNREGISTER_MODE = 2;
	public static int MAKE_DEFAULT_MODE = 3;
	public static int BALANCE_MODE = 4;

	/**
	 * Built in onCreateView and handed to every delete dialog this fragment opens, so any delete
	 * path refreshes both lists.
	 */
	private DeleteBankCardFragment.OnDeleteBankCardListener mOnDeleteBankCardListener;

	/**
	 * onCreateView reads the mode back from these arguments, so it expects them to be set;
	 * creating the fragment here guarantees that.
	 */
	public static BankCardListFragment newInstance(int mode)
	{
		BankCardListFragment bankCardListFragment = new BankCardListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LIST_MODE, mode);
		bankCardListFragment.setArguments(args);
		return bankCardListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.bank_card_list_layout, container, false);

		// Re-reads both card lists from the subscriber, treating a null list as empty, then pushes
		// them into the existing adapters. When no additional cards remain, it hides that
		// section's title and list.
		mOnDeleteBankCardListener = new DeleteBankCardFragment.OnDeleteBankCardListener() {

			@Override
			public void OnDeleteBankCard() {
				ODPApplication application = ODPApplication.getInstance();
				ArrayList<BankCard> defaultCards = application.getSubscriber().getDefaultBankCard();
				
				if (defaultCards == null)
					defaultCards = new ArrayList<>();
				// setItems alone does not redraw the list; notifyDataSetChanged makes the ListView
				// rebind its rows.
				defaultCardListAdapter.setItems(defaultCards);
				defaultCardListAdapter.notifyDataSetChanged();
				
				ArrayList<BankCard> additionalCards = application.getSubscriber().getAdditionalBankCards();
				
				if (additionalCards == null)
					additionalCards = new ArrayList<>();
				if (additionalCards.isEmpty())
				{
					additionalCardTitle.setVisibility(View.GONE);
					additionalCardListView.setVisibility(View.GONE);
				}
				additionalCardListAdapter.setItems(additionalCards);
				additionalCardListAdapter.notifyDataSetChanged();
			}
		};

		// The mode must be known before initializeComponents and setEventHandlers run, because
		// both branch on it.
		mode = getArguments().getInt(ARG_LIST_MODE);

		initializeComponents();

		setEventHandlers();

		// Runs after initializeComponents, since it writes into the title, header and button views
		// found there.
		resetUItext();

		setItemsSource();

		return rootView;
	}

	/**
	 * The default adapter is created on every call, even for an empty list. The additional adapter
	 * is created only when additional cards exist. For example, one default card and no additional
	 * cards gives a one-row default list, hides the additional title and list, and creates no
	 * additional adapter.
	 */
	public void setItemsSource()
	{
		ODPApplication application = (ODPApplication) getActivity().getApplication();
		Subscriber subscriber = application.getSubscriber();

		ArrayList<BankCard> defaultCards = subscriber.getDefaultBankCard();

		if (defaultCards == null)
			defaultCards = new ArrayList<>();
		defaultCardListAdapter = new DetailedBankCardListAdapter(getActivity(), R.layout.bank_card_list_item, defaultCards, mode);
		defaultCardListView.setAdapter(defaultCardListAdapter);

		ArrayList<BankCard> additionalCards = subscriber.getAdditionalBankCards();

		if (additionalCards == null)
			additionalCards = new ArrayList<>();
		if (additionalCards.isEmpty())
		{
			additionalCardListView.setVisibility(View.GONE);
			additionalCardTitle.setVisibility(View.GONE);
		} else {
			additionalCardListView.setVisibility(View.VISIBLE);
			additionalCardTitle.setVisibility(View.VISIBLE);
			additionalCardListAdapter = new DetailedBankCardListAdapter(getActivity(), R.layout.bank_card_list_item, additionalCards, mode);
			additionalCardListView.setAdapter(additionalCardListAdapter);
		}
	}

	/**
	 * Only one list handler is attached, chosen by mode: a long press in list mode or a tap in
	 * unregister mode. The submit handler is attached in every mode.
	 */
	private void setEventHandlers()
	{
		if (mode == JUST_LIST_MODE) {
			AdapterView.OnItemLongClickListener additionCardListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ODPApplication application = (ODPApplication) getActivity().getApplication();
					Subscriber subscriber = application.getSubscriber();
					ArrayList<BankCard> bankCards = subscriber.getAdditionalBankCards();
					// The position in the additional list indexes the subscriber's additional
					// cards directly, so the adapter and that list must hold the same cards in the
					// same order.
					BankCard bankCard = bankCards.get(position);
					// Main cards get no menu, but the event is still consumed by returning true,
					// so no ordinary click follows the long press.
					if (!bankCard.getIsMainCard()) {
						// The stored index is how onCreateContextMenu and onContextItemSelected
						// find this card again.
						additionalCardListAdapter.setSelectedIndex(position);
						// The list was registered for context menus in initializeComponents, so
						// this leads to onCreateContextMenu.
						additionalCardListView.showContextMenu();
					}
					return true;
				}
			};
			additionalCardListView.setOnItemLongClickListener(additionCardListViewItemLongClickListener);
		}
		else if (mode == UNREGISTER_MODE)
		{
			AdapterView.OnItemClickListener additionCardListViewItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ODPApplication application = (ODPApplication) getActivity().getApplication();
					Subscriber subscriber = application.getSubscriber();
					ArrayList<BankCard> bankCards = subscriber.getAdditionalBankCards();
					UILocalization localization = application.getUiLocalization();
					BankCard bankCard = bankCards.get(position);
					int count = bankCards.size();

					// A tap goes straight to the delete dialog without the card-count check the OK
					// button makes.
					DeleteBankCardFragment deleteBankCardFragment = DeleteBankCardFragment.newInstance(bankCard);

					deleteBankCardFragment.setOnDeleteBankCardListener(mOnDeleteBankCardListener);
					deleteBankCardFragment.show(getFragmentManager(), "DeleteBankCardFragment");

				}
			};

			additionalCardListView.setOnItemClickListener(additionCardListViewItemClickListener);
		}

		// The only selection consulted here is the default list's selected item; the additional
		// list is not read.
		View.OnClickListener submitButtonClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ODPApplication application = (ODPApplication) getActivity().getApplication();
				Subscriber subscriber = application.getSubscriber();
				String CTN = subscriber.getCTN();
				ArrayList<BankCard> bankCards = subscriber.getBankCards();

				UILocalization localization = application.getUiLocalization();
				
				BankCard bankCard = null;
				// The ListView reports null when no row is selected. bankCard then stays null and
				// modes 2 to 4 open nothing, apart from the count check in mode 2.
				Object selectedItem = defaultCardListView.getSelectedItem();
				if (selectedItem != null && selectedItem instanceof BankCard)
					bankCard = (BankCard) selectedItem;

				switch (mode)
				{
				case 1:
					break;
				case 2:
					// Counts all of the subscriber's cards, not only the additional ones. With 0
					// or 1 card an error dialog is shown and nothing is deleted. With 3 cards and
					// a selected card, the delete dialog opens.
					int count = bankCards.size();

					if (count == 1 || count == 0)
					{
						Dialog dialog = DialogHelper.getDialog(getActivity(), localization.getError(), localization.getCannotDeleteBankCardMessage());
						dialog.show();
						break;
					}
					if (bankCard != null)
					{
						DeleteBankCardFragment deleteBankCardFragment = DeleteBankCardFragment.newInstance(bankCard);

						deleteBankCardFragment.setOnDeleteBankCardListener(mOnDeleteBankCardListener);
						deleteBankCardFragment.show(getFragmentManager(), "DeleteBankCardFragment");
					}

					break;
				case 3:
					if (bankCard != null)
					{
						// Both adapters are passed so the dialog has access to both lists when a
						// card becomes the default.
						MakeBankCardDefaulfFragment makeBankCardDefaultFragment = MakeBankCardDefaulfFragment.newInstance(bankCard, additionalCardListAdapter, defaultCardListAdapter);
						makeBankCardDefaultFragment.show(getFragmentManager(), "MakeBankCardDefaulfFragment");
					}
					break;
				case 4:
					if (bankCard != null)
						DialogHelper.showBalance(bankCard.getId(), CTN, getActivity());
					break;
				default:
					break;
				}
			}
		};

		submitButton.setOnClickListener(submitButtonClickListener);
	}

	/**
	 * The mode must already be set, because context menu registration depends on it.
	 */
	private void initializeComponents()
	{
		defaultCardTitle = (TextView) rootView.findViewById(R.id.default_card_title);
		Typeface font = ODPApplication.normalTypeface;
		defaultCardTitle.setTypeface(font);
		defaultCardListView = (ListView) rootView.findViewById(R.id.bank_card_list);
		additionalCardListView = (ListView) rootView.findViewById(R.id.additional_bank_card_list);

		if (mode == JUST_LIST_MODE) {
			// Without this registration, a long press and showContextMenu would not reach
			// onCreateContextMenu; it happens only in list mode.
			registerForContextMenu(additionalCardListView);
		}

		additionalCardTitle = (TextView) rootView.findViewById(R.id.additional_cards_title);
		additionalCardTitle.setTypeface(font);
		header = (TextView) rootView.findViewById(R.id.bank_card_list_header);
		header.setTypeface(font);
		submitButton = (Button) rootView.findViewById(R.id.bank_card_list_submit);
		submitButton.setTypeface(font);
	}

	/**
	 * Casts the host to ODPMainScreen, so this fragment must be shown inside that activity. The
	 * mode selects the screen title and header; any value other than 1 to 4 leaves them unchanged.
	 */
	@Override
	public void resetUItext()
	{
		ODPMainScreen mainActivity = (ODPMainScreen) getActivity();

		ODPApplication application = (ODPApplication) getActivity().getApplication();
		UILocalization localization = application.getUiLocalization();
		submitButton.setText(localization.getOK());
		defaultCardTitle.setText(localization.getDefault());
		additionalCardTitle.setText(localization.getAdditional());

		switch (mode)
		{
		case 1:
			mainActivity.setParusTitle(localization.getCardList());
			header.setText(localization.getBankCardList());
			break;
		case 2:
			mainActivity.setParusTitle(localization.getUnregisterCard());
			header.setText(localization.getChooseBankCardToUnregister());
			break;
		case 3:
			mainActivity.setParusTitle(localization.getChooseDefaultBankCard());
			header.setText(localization.getChooseBCToMakeDefaultMessage());
			break;
		case 4:
			mainActivity.setParusTitle(localization.getCheckoutBalance());
			header.setText(localization.getChooseBCToViewBalance());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.bank_cards_context_menu, menu);

		ODPApplication application = (ODPApplication) getActivity().getApplication();
		Subscriber subscriber = application.getSubscriber();
		ArrayList<BankCard> bankCards = subscriber.getAdditionalBankCards();
		// The index was saved by the long-press handler just before the menu was requested.
		BankCard bankCard = bankCards.get(additionalCardListAdapter.getSelectedIndex());

		// The menu header shows the card number as returned by DataHelper.hideBankCard, not the
		// raw number.
		String bankCardNumberMask = DataHelper.hideBankCard(bankCard.getCardNumber());
		menu.setHeaderTitle(bankCardNumberMask);

		UILocalization localization = ((ODPApplication) getActivity().getApplication()).getUiLocalization();
		MenuItem setMainCardMenuItem = menu.findItem(R.id.set_main);
		setMainCardMenuItem.setTitle(localization.getSetMain());

		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		deleteMenuItem.setTitle(localization.getDeleteBankCard());

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		ODPApplication application = (ODPApplication) getActivity().getApplication();
		Subscriber subscriber = application.getSubscriber();
		ArrayList<BankCard> bankCards = subscriber.getAdditionalBankCards();
		UILocalization localization = application.getUiLocalization();
		// The card is looked up again by the saved index, because the menu item alone does not say
		// which card it is for.
		BankCard bankCard = bankCards.get(additionalCardListAdapter.getSelectedIndex());

		if (item.getItemId() == R.id.set_main) {
			if (bankCard != null)
			{
				MakeBankCardDefaulfFragment makeBankCardDefaultFragment = MakeBankCardDefaulfFragment.newInstance(bankCard, additionalCardListAdapter, defaultCardListAdapter);
				makeBankCardDefaultFragment.show(getFragmentManager(), "MakeBankCardDefaulfFragment");
			}
		} else if (item.getItemId() == R.id.delete) {
			// The delete dialog gets the shared listener, so both lists reload after the card is
			// removed.
			DeleteBankCardFragment deleteBankCardFragment = DeleteBankCardFragment.newInstance(bankCard);

			deleteBankCardFragment.setOnDeleteBankCardListener(mOnDeleteBankCardListener);
			deleteBankCardFragment.show(getFragmentManager(), "DeleteBankCardFragment");
		}

		return super.onContextItemSelected(item);
	}

}
