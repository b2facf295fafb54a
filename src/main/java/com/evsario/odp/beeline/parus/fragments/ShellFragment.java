/*
 * Shows the Parus home screen: menu buttons plus a dashboard with the subscriber's main bank card,
 * its balance and when that balance was refreshed. After the view is built, onViewCreated wires
 * the buttons and sets the title. It then either reloads all cards and autopayments or refreshes
 * only the main card's balance, each in a background task behind a progress dialog. Results are
 * written into the Subscriber held by ODPApplication, and each onPostExecute reads the main card
 * back from it to fill the dashboard. The mUpdate flag, seeded from the fragment arguments, forces
 * a full reload and is cleared once a main card has been shown; onPause writes it back so a
 * rebuilt view sees the current value.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.ExpandableListAdapter;
import com.evsario.odp.beeline.parus.helpers.Cryptography;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.ParusMenuItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tj.beeline.odp.R;

public class ShellFragment extends FragmentBase {
	public static String PARUS_HOME = "PARUS_HOME";
	/**
	 * Argument key for the boolean that makes onViewCreated run a full reload instead of a
	 * balance-only refresh.
	 */
	public static String ARG_UPDATE = "ARG_UPDATE";

	private View menuIcon;
	private Button parusPaymentMenuItem;
	private Button parusAutopaymentMenuItem;
	private Button parusBankCardMenuItem;
	private Button parusSettingsMenuItem;
	private Button parusHomePageMenutem;
	private Button parusExitMenuItem;
	private TextView title;
	private DrawerLayout drawerLayout;
	private View rootView;

	private ExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	private ArrayList<ParusMenuItem> menuItemHeader;
	private HashMap<ParusMenuItem, List<ParusMenuItem>> menuItemChild;

	public Typeface boldFont;
	public Typeface normalFont;

	String balance = "";
	BankCard currentBankCard = null;
	private TextView bankName;
	private TextView cardNumber;
	private TextView expireDate;
	private TextView updateTime;
	private TextView amount;
	private View subscriberDashboard;

	private Button exitButton;
	/**
	 * Mirrors ARG_UPDATE; it stays true until a reload task finds a main card to display.
	 */
	private boolean mUpdate;

	/**
	 * Passing true makes the first onViewCreated call updateAllCardsData even when the
	 * subscriber's data is already initialized.
	 */
	public static ShellFragment newInstance(boolean update) {
		ShellFragment fragment = new ShellFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_UPDATE, update);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.shell_layout, container, false);
		// getArguments() must be non-null here, so the fragment has to be created through
		// newInstance or otherwise given arguments.
		mUpdate = getArguments().getBoolean(ARG_UPDATE);

		return rootView;
	}

	@Override
	public void onPause() {
		// Writing the flag back means a view rebuilt after a pause still requests a full reload if
		// no load has yet produced a main card.
		getArguments().putBoolean(ARG_UPDATE, mUpdate);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Redraws the dashboard from card data already held by the application, with no network
		// call.
		super.onResume();
		ODPApplication application = (ODPApplication) getActivity().getApplication();
		Subscriber subscriber = application.getSubscriber();
		if (subscriber != null) {
			BankCard bankCard = subscriber.getMainCard();
			if (bankCard != null) {

				setDashboardData(bankCard);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		inializeComponents(view);
		updateTitle();
		setEventHandlers();

		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) mainScreen.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		Subscriber subscriber = application.getSubscriber();

		// A full reload runs when the caller asked for one or the subscriber's data has not been
		// loaded yet. Otherwise only the main card's balance is requested. With no subscriber,
		// nothing is loaded.
		if (mUpdate || (subscriber != null && !subscriber.dataInitialized())) {
			updateAllCardsData();
		} else if (subscriber != null) {
			BankCard bankCard = subscriber.getMainCard();
			if (bankCard != null) {

				updateBalance();
			}
		}
	}

	/**
	 * A null card leaves every dashboard view unchanged. Expiry is shown as month and year, so a
	 * March 2027 date reads 03/2027, and the balance time uses the 24-hour clock. Both dates must
	 * be set on the card, because SimpleDateFormat.format throws on a null date.
	 */
	private void setDashboardData(BankCard bankCard) {
		if (bankCard != null) {
			bankName.setText(bankCard.getBankName());
			cardNumber.setText(DataHelper.hideBankCard(bankCard.getCardNumber()));
			SimpleDateFormat month_date = new SimpleDateFormat("MM/yyyy");
			expireDate.setText(month_date.format(bankCard.getExpirationDate()));
			amount.setText(bankCard.getBalance());
			SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
			updateTime.setText(dt.format(bankCard.getBalanceUpdateTime()));
		}
	}

	private void updateTitle() {
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		mainScreen.initializeParusMenu();

		// The title comes from a string resource, while the button labels come from
		// UILocalization.
		mainScreen.setParusTitle(getString(R.string.parus_test));
	}

	private void setEventHandlers() {

		// Tapping the balance requests it again; updateBalance falls back to a full reload when
		// there is no main card.
		amount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				updateBalance();
			}
		});
	}

	private void updateAllCardsData() {

		final ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		final ODPApplication application = (ODPApplication) mainScreen.getApplication();
		final UILocalization uiLocalization = application.getUiLocalization();
		final Subscriber subscriber = application.getSubscriber();
		// With no subscriber this returns at once, without showing a dialog.
		if (subscriber == null) {
			return;
		}

		new AsyncTask<Void, Void, Void>() {
			Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = application.getProgressDialog(mainScreen);
				// The dialog cannot be dismissed while the card and autopayment lists are being
				// replaced.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
			}

			@Override
			protected Void doInBackground(Void... params) {

				ParusApi api = application.getApi();
				int subsctiberId = application.getSubscriber().getID();
				String appID = application.getParusAppId();

				// get and save to subscriber updated bankcard list
				ApiResponse cardsResponse = api.getBankCards(subsctiberId, appID);
				ArrayList<BankCard> bankCards = DataHelper.getBankCards(cardsResponse, appID);
				application.getSubscriber().setBankCards(bankCards);

				// set main card
				String mainCardId = application.getSubscriber().getBankCard();
				// Runs after setBankCards, so the stored card ID is resolved against the list just
				// fetched.
				application.getSubscriber().changeMainCard(mainCardId);

				// get and save to subscriber updated autopayment list
				ApiResponse autopaymentResponse = api.getAutopayments(subsctiberId, appID);
				ArrayList<AutoPayment> autoPayments = DataHelper.getAutopayments(autopaymentResponse, appID);
				application.getSubscriber().setAutoPayments(autoPayments);

				// Once cards and autopayments are saved, the dialog becomes cancelable for the
				// per-card balance requests that follow.
				dialog.setCancelable(true);
				int count = bankCards.size();

				// Balances are requested one card at a time. A card whose response is null, whose
				// status is not "0" or whose value is null keeps its previous balance. The
				// decoding key is the fixed prefix joined with the Parus app ID.
				for (int i = 0; i < count; i++) {
					BankCard bankCard = bankCards.get(i);
					ApiResponse response = api.getBalance(bankCard.getId(), subscriber.getCTN(), 2,
							application.getParusAppId());
					if (response != null && response.getStatus().equals("0")) {
						String value = response.getValue();
						if (value != null) {
							bankCard.setBalance(Cryptography.decodeMessage(value, "CIPHER_KEY_PLACEHOLDER"
									+ application.getParusAppId(), "CIPHER_IV_PLACEHOLDER"));
						}
					}

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// mUpdate is cleared only when a main card exists; otherwise the next
				// onViewCreated tries the full reload again. The progress dialog is dismissed in
				// both cases.
				BankCard bankCard = subscriber.getMainCard();
				if (bankCard != null) {

					setDashboardData(bankCard);
					mUpdate = false;
				}
				application.dismissProgressDialog(dialog);
			}
		}.execute();
	}

	/**
	 * Requests only the main card's balance. With no subscriber or no main card it delegates to
	 * updateAllCardsData, which itself returns immediately when the subscriber is null.
	 */
	private void updateBalance() {
		final ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		final ODPApplication application = (ODPApplication) mainScreen.getApplication();
		final UILocalization uiLocalization = application.getUiLocalization();
		final Subscriber subscriber = application.getSubscriber();
		if (subscriber == null || subscriber.getMainCard() == null) {
			updateAllCardsData();
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = application.getProgressDialog(mainScreen);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
			}

			@Override
			protected Void doInBackground(Void... params) {

				ParusApi api = application.getApi();

				ApiResponse response = api.getBalance(subscriber.getMainCard().getId(), subscriber.getCTN(), 2,
						application.getParusAppId());
				if (response != null && response.getStatus().equals("0")) {
					String value = response.getValue();
					if (value != null) {
						// The decoded balance is kept in the balance field and on the main card;
						// the dashboard reads it from the card.
						balance = Cryptography.decodeMessage(value, "CIPHER_KEY_PLACEHOLDER"
								+ application.getParusAppId(), "CIPHER_IV_PLACEHOLDER");
						subscriber.getMainCard().setBalance(balance);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				BankCard bankCard = subscriber.getMainCard();
				if (bankCard != null) {

					setDashboardData(bankCard);
					mUpdate = false;
				}
				application.dismissProgressDialog(dialog);
			}
		}.execute();

	}

	// UI initialization
	private void inializeComponents(View view) {
		// Each menu button gets the shared normal typeface and a label from UILocalization, then
		// opens its menu through the hosting ODPMainScreen.
		final ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) mainScreen.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();

		parusPaymentMenuItem = (Button) view.findViewById(R.id.parus_menu_payment);
		parusPaymentMenuItem.setTypeface(ODPApplication.normalTypeface);
		parusPaymentMenuItem.setText(uiLocalization.getOneTimePayment());

		parusPaymentMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
				mainScreen.showPaymentMenu();
			}
		});

		parusAutopaymentMenuItem = (Button) view.findViewById(R.id.parus_menu_autopayment);
		parusAutopaymentMenuItem.setTypeface(ODPApplication.normalTypeface);
		parusAutopaymentMenuItem.setText(uiLocalization.getAutopayments());

		parusAutopaymentMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainScreen.showAutopaymentMenu();
			}
		});

		parusBankCardMenuItem = (Button) view.findViewById(R.id.parus_menu_bank_cards);
		parusBankCardMenuItem.setTypeface(ODPApplication.normalTypeface);
		parusBankCardMenuItem.setText(uiLocalization.getManageBankCards());

		parusBankCardMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainScreen.showBankCardsMenu();
			}
		});

		parusSettingsMenuItem = (Button) view.findViewById(R.id.parus_menu_settings);
		parusSettingsMenuItem.setTypeface(ODPApplication.normalTypeface);
		parusSettingsMenuItem.setText(uiLocalization.getManageServices());

		parusSettingsMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainScreen.showSettingsMenu();
			}
		});

		parusExitMenuItem = (Button) view.findViewById(R.id.parus_menu_exit);
		parusExitMenuItem.setTypeface(ODPApplication.normalTypeface);
		parusExitMenuItem.setText(uiLocalization.getExit());
		// ORing in the underline flag keeps whatever paint flags the button already had.
		parusExitMenuItem.setPaintFlags(parusExitMenuItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		parusExitMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// User data is cleared before ODPMainScreen is started again with the LOGIN
				// action; CLEAR_TOP removes any activities above an existing instance of it.
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("com.evsario.odp.parus.intent.LOGIN");
				ODPApplication application = (ODPApplication) getActivity().getApplication();
				application.clearUserRelatedData();
				startActivity(intent);
			}
		});

		subscriberDashboard = view.findViewById(R.id.shell_subsriber_dashboard);

		bankName = (TextView) view.findViewById(R.id.shell_bank_name);
		bankName.setTypeface(ODPApplication.normalTypeface);

		cardNumber = (TextView) view.findViewById(R.id.shell_card_number);
		cardNumber.setTypeface(ODPApplication.normalTypeface);

		expireDate = (TextView) view.findViewById(R.id.shell_expire_date);
		expireDate.setTypeface(ODPApplication.normalTypeface);

		expireDate = (TextView) view.findViewById(R.id.shell_expire_date);
		expireDate.setTypeface(ODPApplication.normalTypeface);

		updateTime = (TextView) view.findViewById(R.id.update_time);
		updateTime.setTypeface(ODPApplication.normalTypeface);

		amount = (TextView) view.findViewById(R.id.shell_amount);
		amount.setTypeface(normalFont);

	}

	/**
	 * Sends the new status code in the background. The progress dialog keeps the default cancel
	 * behaviour here. A response with status "0" stores the code on the subscriber unless the code
	 * is "9". Code "P" then shows the paused message and "3" the success message; other accepted
	 * codes update silently.
	 */
	private void changeSubscriberStatus(final String status) {
		final Activity activity = getActivity();
		final ODPApplication application = (ODPApplication) activity.getApplication();
		final UILocalization uiLocalization = application.getUiLocalization();
		final ParusApi api = application.getApi();
		final Subscriber subscriber = application.getSubscriber();
		new AsyncTask<Void, Void, ApiResponse>() {
			Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = application.getProgressDialog(activity);
				application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
			}

			@Override
			protected ApiResponse doInBackground(Void... params) {
				ApiResponse response = api.changeSubscriberStatus(subscriber.getID(), status,
						application.getParusAppId());
				return response;
			}

			@Override
			protected void onPostExecute(ApiResponse response) {

				// The progress dialog is dismissed before the dialog variable is reused for the
				// message dialog.
				application.dismissProgressDialog(dialog);
				if (response != null && response.getStatus().equals("0") && !status.equals("9")) {
					application.getSubscriber().setStatusID(status);

					if (status.equals("P")) {
						dialog = DialogHelper.getDialog(activity, getString(R.string.parus_test),
								application.getUiLocalization().getYouArePausedMessage() + ".");
						dialog.show();

					} else if (status.equals("3")) {
						dialog = DialogHelper.getDialog(activity, "",
								uiLocalization.getOperationSucceded());
						dialog.show();
					}
				}
			}
		}.execute();
	}
}
