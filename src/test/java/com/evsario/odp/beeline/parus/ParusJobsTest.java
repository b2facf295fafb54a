/*
 * Drives the whole app through AppDriver, from first launch as a guest into the payments, then
 * walks each job by tapping and typing view ids or visible texts. Each step is checked through
 * shown texts, toasts, dialogs and outgoing intents. Expected messages come from the application's
 * UILocalization, so the checks follow the active language rather than fixed strings. The payment
 * service side is reached through app.parus: lastSms gives the latest SMS sent to a full number,
 * and stop makes the service stop answering. The amounts and card numbers asserted are the ones
 * that service holds for the numbers used.
 */
package com.evsario.odp.beeline.parus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.BaseODPMainScreen;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.UILocalization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odpstart.AppDriver;
import tj.beeline.odp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Parus jobs as a user walks them from the first start: the home's "top up" row opens the
 * payments (sign-in, or the Parus home), against the Parus stand-in (stubs/data/parus/store.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ParusJobsTest {
    /**
     * A new driver is made in openPayments and closed in close for every test, so no screen state
     * carries over between tests.
     */
    private AppDriver app;

    @Before
    public void openPayments() throws Exception {
        app = new AppDriver();
        // The four taps clear the first-run screens in the order they appear, ending as a guest.
        app.launch(null).tap("agree").tap("accept").tap("intro_tx_skip").tap("login_form_continue_as_guest");
        app.tap("Пополнить счёт"); // the home's top-up row (StaticMenuItem -12, SHOW_REFILL)
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Looked up through the application singleton on each call, so it reflects whatever
     * localization is active at that moment.
     */
    private static UILocalization text() {
        return ODPApplication.getInstance().getUiLocalization();
    }

    /**
     * Only for ids whose view is a TextView; any other view fails the cast.
     */
    private String shown(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * Types the seven-digit part into the number picker and the password box, then taps the button
     * whose id is "sing_in".
     */
    private void signIn(String number, String password) {
        app.type("signin_phone_number_picker", number).type("signin_password", password).tap("sing_in");
    }

    /**
     * Takes the first run of non-space characters after "Password: " in the last SMS to the full
     * number ctn. Asserting find makes a missing SMS fail here, not later as a null.
     */
    private String smsPassword(String ctn) {
        Matcher m = Pattern.compile("Password: (\\S+)").matcher(app.parus.lastSms(ctn));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void signInWithWrongThenRightPasswordShowsHomeWithMainCardAndBalance() {
        // A wrong password first, so the failure message must appear.
        signIn("1234567", "wrong1");
        assertTrue(app.shows(text().getInvalidLoginAttemptMessage()));
        // Leaves the failure message so the form can be filled again.
        app.back();
        signIn("1234567", "parol123");
        // The main card is shown masked: first six and last four digits kept, the middle starred.
        assertEquals("860012******0001", shown("shell_card_number"));
        assertEquals("2500.00 TJS", shown("shell_amount"));
        app.tap("shell_amount"); // the balance asked again
        assertEquals("2500.00 TJS", shown("shell_amount"));
    }

    @Test
    public void forgottenPasswordComesBySmsAndIsCheckedBeforeHome() {
        // A new password needs only the number; the SMS is then looked up by the full number, not
        // the seven typed digits.
        app.type("signin_phone_number_picker", "1234567").tap("signin_get_password");
        assertEquals(text().getPasswordSentViaSMSMessage(), ShadowToast.getTextOfLatestToast());
        signIn("1234567", smsPassword("998901234567"));
        // A wrong code keeps the verification screen open and only shows a toast.
        app.type("password_verification_password", "000000").tap("password_verification_submit");
        assertEquals(text().getIncorrectSecurityCodeMessage(), ShadowToast.getTextOfLatestToast());
        // smsPassword is called again, so it reads whatever SMS reached the number last.
        app.type("password_verification_password", smsPassword("998901234567")).tap("password_verification_submit");
        assertEquals("2500.00 TJS", shown("shell_amount"));
    }

    @Test
    public void registeredSubscriberMustAcceptLicenceBeforeHome() {
        // This number goes through registration and card entry instead of signing in.
        app.type("signin_phone_number_picker", "5556677").tap("register_button");
        // select picks a spinner item by its shown text.
        app.type("signup_bank_card_number", "8600555566660005").select("signup_month_spinner", "1")
                .select("signup_year_spinner", "2029").tap("signup_button");
        app.type("password_verification_password", smsPassword("998905556677")).tap("password_verification_submit");
        assertTrue(app.shows(text().getAcceptLicense()));
        app.tap("license_agreement_cancel"); // declined: signed out, payments open at the sign-in again
        // Reopens the payments through the main screen's intent action, as a user returning to
        // them would.
        app.intent(BaseODPMainScreen.ACTION_SHOW_PARUS);
        assertTrue(app.shows(text().getSignInUser()));
        // Signing in again needs both the SMS password and a fresh verification code before the
        // licence appears.
        signIn("5556677", smsPassword("998905556677"));
        app.type("password_verification_password", smsPassword("998905556677")).tap("password_verification_submit");
        // Accepting the licence lands on home, with the card entered at registration as the main
        // card.
        app.tap("license_agreement_submit");
        assertEquals("860055******0005", shown("shell_card_number"));
    }

    @Test
    public void oneTimePaymentOnlineShowsItsResultAndOfflineDialsUssd() {
        signIn("1234567", "parol123");
        app.tap("parus_menu_payment").tap("payments_menu_pay");
        // 3000 is more than the 2500.00 balance, so the payment is refused.
        app.type("payment_pay_phone_number_picker", "5550011").type("payment_pay_amount_et", "3000").tap("payment_pay_submit");
        assertEquals(text().getBankCardInsufficientFunds(), ShadowToast.getTextOfLatestToast()); // more than the card holds
        app.type("payment_pay_amount_et", "30").tap("payment_pay_submit");
        assertTrue(shown("result_text").startsWith(text().getPaymentSuccededTitle()));
        // ok_button closes the result and returns to home.
        app.tap("ok_button");
        // The balance drops from 2500.00 by the 30 paid, giving 2470.00.
        assertEquals("2470.00 TJS", shown("shell_amount"));

        app.tap("parus_menu_exit");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, so the next payment is
        // sent by USSD.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The pay entry is tapped by its localized text.
        app.type("signin_password", "parol123").tap("sing_in").tap(text().getPayInternet());
        app.type("payment_pay_phone_number_picker", "5550011").type("payment_pay_amount_et", "30")
                .type("signin_password", "parol123").tap("payment_pay_submit");
        // button1 is the positive button of the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Lets queued main-thread work run, so the dial intent is recorded in app.outside.
        app.settle();
        Intent dial = app.outside.get(app.outside.size() - 1);
        // The USSD string carries the full recipient number, the amount and the password, with the
        // closing '#' percent-encoded as %23.
        assertEquals("tel:*121*1*1*998905550011*30*parol123%23", dial.getData().toString());
    }

    @Test
    public void paymentHistorySearchListsPaymentsAndShowsOnesDetails() {
        signIn("1234567", "parol123");
        app.tap("parus_menu_payment").tap("payments_menu_history");
        app.tap("payment_history_sixty_days_radio").tap("payment_history_show_result");
        ListView list = (ListView) app.find("payment_history_result_list_view");
        assertEquals(1 + 5, list.getCount()); // the header row and the five payments of 60 days
        // Opens one payment by the text of its row.
        app.tap("80011234567");
        assertEquals("3", shown("payment_number"));
        assertEquals("120.0", shown("payment_amount"));
        // Two steps back reach the search form with the sixty-day choice still set.
        app.back().back();
        app.parus.stop(); // a search the service does not answer says so
        app.tap("payment_history_show_result");
        assertEquals(text().getError(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autopaymentsAreCreatedEditedPerformedWithSecurityCodeAndDeleted() {
        signIn("1234567", "parol123");
        app.tap("parus_menu_autopayment").tap("autopayments_menu_create");
        app.type("create_autopayment_phone_number_picker", "5553344").type("create_autopayment_name", "Sister")
                .type("create_autopayment_amount_et", "40").tap("create_autopayment_weekly_radio").tap("create_autopayment_submit");
        // The new autopayment is opened by its name in the list.
        app.tap("Sister");
        assertEquals(text().getWeeklyAutopayment(), shown("autopayment_details_type"));
        app.tap("autopayment_details_edit");
        assertTrue(((android.widget.RadioButton) app.find("create_autopayment_weekly_radio")).isChecked()); // sent as weekly (2)
        app.tap("create_autopayment_delayed_radio").tap("create_autopayment_submit");
        app.tap("Sister");
        assertEquals(text().getDelayedAutopayment(), shown("autopayment_details_type"));

        // Performing asks for confirmation first; button1 accepts it.
        app.tap("autopayment_details_perform").tap("button1");
        // A wrong security code only shows a toast and leaves the code screen open.
        app.type("security_code_verification_password", "9999").tap("security_code_verification_submit");
        assertEquals(text().getWrongSecurityCodeMessage(), ShadowToast.getTextOfLatestToast());
        app.type("security_code_verification_password", "1234").tap("security_code_verification_submit");
        assertEquals(text().getOperationSucceded(), ShadowToast.getTextOfLatestToast());
        // The 40 sent by the autopayment takes the balance from 2500.00 to 2460.00.
        assertEquals("2460.00 TJS", shown("shell_amount"));

        app.tap("parus_menu_autopayment").tap("autopayments_menu_delete").tap("Sister").tap("autopayment_details_yes_button");
        assertFalse(app.shows("Sister"));
        // Checks the subscriber held by the application too, not only the screen.
        for (AutoPayment kept : ODPApplication.getInstance().getSubscriber().getAutoPayments()) {
            assertFalse("Sister".equals(kept.getName()));
        }
    }

    @Test
    public void bankCardsAreAddedMadeDefaultAndDeleted() {
        signIn("1234567", "parol123");
        app.tap("parus_menu_bank_cards").tap("bank_cards_menu_create");
        // An eight-digit number is rejected before anything is sent.
        app.type("add_card_number", "86005555").tap("add_card_submit");
        assertEquals(text().getInvalidСardNumber(), ShadowToast.getTextOfLatestToast());
        app.type("add_card_number", "8600555566660005").select("add_card_month_spinner", "1")
                .select("add_card_year_spinner", "2029").tap("add_card_submit");
        assertEquals(text().getOperationSucceded(), ShadowToast.getTextOfLatestToast());

        app.tap("parus_menu_bank_cards").tap("bank_cards_menu_list");
        ListView additional = (ListView) app.find("additional_bank_card_list");
        // Two additional cards: the one just added and 400098******0002, which is deleted below.
        assertEquals(2, additional.getCount());
        // Calls the long-click listener directly to open the context menu for row 1.
        additional.getOnItemLongClickListener().onItemLongClick(additional, additional.getChildAt(1), 1, 1); // the new card, then "make main"
        Fragment list = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.main);
        // Delivers set_main to the list fragment in the main container, as if it had been chosen
        // from that context menu.
        list.onContextItemSelected(new RoboMenuItem(R.id.set_main));
        app.settle().tap("bank_details_ok_button");
        assertTrue(app.shows("860055******0005"));
        // The new main card is also stored on the application's subscriber.
        assertEquals("8600555566660005", ODPApplication.getInstance().getSubscriber().getMainCard().getCardNumber());

        app.back().tap("bank_cards_menu_delete");
        additional = (ListView) app.find("additional_bank_card_list");
        app.tap("400098******0002").tap("bank_details_ok_button");
        // After the delete, only one additional card is left in the list found before the tap.
        assertEquals(1, additional.getCount());
        assertFalse(app.shows("400098******0002"));
    }

    @Test
    public void settingsShowSubscriberChangeSecurityCodeListLanguagesAndUnsubscribe() {
        signIn("1234567", "parol123");
        app.tap("parus_menu_settings").tap("settings_menu_subscriber_details");
        // The subscriber's number is shown in full, with its leading digits.
        assertEquals("998901234567", shown("subscriber_details_ctn"));
        app.back().tap("settings_menu_change_sc");
        app.type("change_sc_current_password", "1234").type("change_sc_new_password", "5678")
                .type("change_sc_repeat_password", "5687").tap("change_sc_submit");
        assertEquals(text().getConfirmedSCDonotMatchMessage(), ShadowToast.getTextOfLatestToast());
        app.type("change_sc_repeat_password", "5678").tap("change_sc_submit");
        assertEquals(text().getPasswordChangeSuccededMessage(), ShadowToast.getTextOfLatestToast());
        // Sets the code back from 5678 to 1234. Submit is clicked directly on the found view
        // rather than through tap.
        app.tap("settings_menu_change_sc").type("change_sc_current_password", "5678").type("change_sc_new_password", "1234")
                .type("change_sc_repeat_password", "1234").find("change_sc_submit").performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // the user leaves before the answer comes
        // Leaves the change screen itself after the dialog has been closed.
        app.top().onBackPressed();
        // Lets the pending answer and screen changes finish before the next tap.
        app.settle();
        app.tap("settings_menu_change_language");
        assertTrue(app.shows("English"));
        // Unsubscribing asks for confirmation; button1 accepts it.
        app.back().tap("settings_menu_unsubscribe").tap("button1");
        assertTrue(app.shows(text().getSignInUser()));
        // After unsubscribing, the application holds no subscriber at all.
        assertEquals(null, ODPApplication.getInstance().getSubscriber());
    }
}
