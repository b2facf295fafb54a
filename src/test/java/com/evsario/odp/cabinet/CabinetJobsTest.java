/*
 * Walks the personal cabinet flows through AppDriver against the server's subscriber data: login
 * and its refusals, a password by SMS, balances, services and tariffs, and switching services and
 * tariffs. It also covers call details, password and e-mail changes, log-out, the news
 * subscription, the balance widget's refresh, offline behaviour and card commands. Server replies
 * arrive asynchronously, so see and toast settle the app up to 20 times before asserting. lastSent
 * reads the server's OUTBOX for codes that reach the user by SMS or mail. Each test starts from a
 * first run that leaves the cabinet's login form open.
 */
package com.evsario.odp.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.appwidget.BalanceUpdateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import odpstart.AppDriver;
import standin.odp.CabinetPages;
import tj.beeline.odp.R;

/**
 * The personal cabinet jobs, walked from the start against the ODP stand-in's subscribers
 * (stubs/data/odp/subscribers.json: 992900000001/secret1, 992900000002/pass2). Each test starts the
 * app afresh; sAccount is static, so it is cleared as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CabinetJobsTest {
    private AppDriver app;

    @Before
    public void start() throws Exception {
        // sAccount is static and outlives a test within the same JVM; clearing it before launch
        // makes every test start logged out.
        ODPApplication.sAccount = null;
        app = new AppDriver();
        app.launch(null);
        // the first run (README, "First-run setup"); then the cabinet opens itself as guest
        app.tap("English").tap("agree").tap("accept").tap("intro_tx_skip");
    }

    @After
    public void close() {
        // Pending work is settled before the driver is closed.
        app.settle().close();
    }

    private AppDriver logIn(String login, String password) {
        // After ok is tapped, this waits up to 20 settle rounds while the loading text shows; the
        // caller checks whether the login succeeded.
        app.type("login", login).type("password", password).tap("ok");
        for (int i = 0; i < 20 && app.shows("Loading"); i++) app.settle();
        return app;
    }

    /** Waits (the app may still be talking to the server) until the screen shows the text. */
    private void see(String text) {
        // The failure message includes a dump of the screen, showing what was there instead.
        for (int i = 0; i < 20 && !app.shows(text); i++) app.settle();
        assertTrue("no \"" + text + "\" on\n" + app.screen(), app.shows(text));
    }

    private void toast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison never throws; the
        // wait is capped at 20 rounds, as in see().
        for (int i = 0; i < 20 && !text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) app.settle();
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static String lastSent() {
        // The newest message the server sent to a subscriber is the last entry of OUTBOX.
        return CabinetPages.OUTBOX.get(CabinetPages.OUTBOX.size() - 1);
    }

    @Test
    public void logInNeedsBothFieldsAndShowsTheServersRefusal() {
        // From guest mode the drawer's account entry opens the login form; ok stays disabled while
        // the password is empty.
        app.tap("login_form_continue_as_guest").tap("navigation").tap("My account");
        app.type("login", "+992900000001").type("password", "");
        assertFalse(app.find("ok").isEnabled());
        // The password check is case-sensitive, so a different case is refused with the server's
        // message.
        logIn("+992900000001", "Secret1");
        see("Wrong login or password");
        // button1 dismisses the error dialog and returns to the login form.
        app.tap("button1");
        see("Log in with your number and password");
        logIn("+992900000001", "secret1");
        see("Rustam Karimov");
        see("25.50 TJS");
        see("Lite");
    }

    @Test
    public void passwordBySms() {
        // The number typed with spaces reaches the server as digits only, as the recorded SMS
        // shows.
        app.type("login", "+992 90 000 0002").tap("request_password");
        see("The password is sent to you by SMS");
        assertEquals("SMS to 992900000002: Login: 992900000002 Password: pass2", lastSent());
    }

    @Test
    public void accountShowsBalancesAndServicesWithTheirDatesAndPrices() {
        logIn("+992900000001", "secret1");
        // The three sections are expanded first, and see() waits for each row's text to appear.
        app.tap("My services").tap("Additional balances").tap("Available tariffs");
        see("Who called");
        see("31.12.2027");
        see("500 MB");
        see("Internet used");
        see("Internet 1 GB");
        see("15.00 TJS");
        see("Business Plus");
        app.tap("navigation").tap("Home"); // home's informer lists the additional balances
        see("SMS");
    }

    @Test
    public void switchingAServiceOnTakesItsPriceFromTheBalanceShown() {
        logIn("+992900000001", "secret1");
        // button2 opens the state change for a service, button1 confirms it, and the next button1
        // closes the result. The charge is taken from the balance shown: 25.50 - 15.00 = 10.50
        // TJS.
        app.tap("button2");
        see("Change the state of this service?");
        app.tap("button1");
        see("Internet 1 GB is on; 15.00 TJS charged. Balance 10.50 TJS");
        app.tap("button1");
        see("10.50 TJS");
        app.tap("My services");
        see("Internet 1 GB");
        // Switching the same service off follows the same confirm-then-close pattern.
        app.tap("button2").tap("button1");
        see("Internet 1 GB is off");
        app.tap("button1");
        see("Available services"); // hidden while it had no row, shown again
    }

    @Test
    public void changeTariff() {
        // The second subscriber starts on Max; Lite costs 0 TJS, so the balance is unchanged.
        logIn("992900000002", "pass2");
        see("Max");
        app.tap("Available tariffs").tap("Change tariff");
        see("Switch to the tariff Lite for 0 TJS per month?");
        app.tap("button1");
        see("Lite is on; 0.00 TJS charged. Balance 3.20 TJS");
        app.tap("button1").intent("com.evsario.odp.intent.SHOW_CABINET");
        // The tariff row is found by its label, and its value view under the same parent shows the
        // current tariff once the cabinet reopens.
        assertEquals("Lite", ((TextView) ((View) app.find("Tariff").getParent()).findViewById(R.id.cabinet_sl_value)).getText().toString());
    }

    @Test
    public void orderCallDetails() {
        logIn("+992900000001", "secret1");
        app.tap("account_details");
        // Call details need their own password; a wrong one is refused, and a new one is then
        // requested by SMS.
        app.type("password", "000000").tap("request_details");
        see("Wrong password");
        app.tap("button1").tap("request_password");
        see("The password is sent to you by SMS");
        String sms = lastSent();
        // The password is the text after the last colon of the SMS.
        app.tap("button1").type("password", sms.substring(sms.lastIndexOf(':') + 1)).tap("request_details");
        see("rustam@example.tj");
        // A period is picked, the order is confirmed, and the details go to the account's e-mail
        // as PDF.
        app.tap("Week").tap("order");
        app.tap("button1");
        see("call details for");
        see("will be sent to rustam@example.tj as PDF");
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() throws Exception {
        logIn("+992900000001", "secret1");
        app.menu("Change password");
        // The current password is checked case-sensitively, so the upper-case one is refused
        // although the two new ones match.
        app.type("current", "SECRET1").type("new1", "n3w-pass").type("new2", "n3w-pass").tap("change");
        see("The current password is wrong");
        // The new fields keep their text after the error dialog, so only the current password is
        // retyped.
        app.tap("button1").type("current", "secret1").tap("change");
        see("Your password is changed");
        app.tap("button1");
        // After the change the old password is refused, and only the new one logs in.
        logIn("+992900000001", "secret1");
        see("Wrong login or password");
        app.tap("button1");
        logIn("+992900000001", "n3w-pass");
        see("Rustam Karimov");
    }

    @Test
    public void changeEmailIsConfirmedByTheCodeSent() throws Exception {
        logIn("+992900000001", "secret1");
        app.menu("Change email");
        // Each step of this screen confirms with a toast rather than a dialog, so toast() waits
        // for it.
        app.type("email", "rustam@mail.tj").tap("get_code");
        toast("A confirmation code is sent to rustam@mail.tj");
        String mail = lastSent();
        app.type("approvement_code", "1").tap("approve");
        toast("Wrong confirmation code");
        // The code is the last space-separated word of the mail the server sent.
        app.type("approvement_code", mail.substring(mail.lastIndexOf(' ') + 1)).tap("approve");
        toast("Your email rustam@mail.tj is confirmed");
        // The confirmed address is stored in UserAccount.
        assertEquals("rustam@mail.tj", UserAccount.getEmail());
    }

    @Test
    public void logOut() throws Exception {
        logIn("+992900000001", "secret1");
        // Log out is in the options menu and asks for confirmation before it acts.
        app.menu("Log out");
        see("Log out of your account?");
        app.tap("button1");
        toast("You are logged out");
        app.intent("com.evsario.odp.intent.SHOW_CABINET");
        see("Log in with your number and password");
        // The login form reopens with an empty password field.
        assertEquals("", ((TextView) app.find("password")).getText().toString());
    }

    @Test
    public void newsSubscription() {
        logIn("+992900000001", "secret1");
        app.intent("com.evsario.odp.intent.SHOW_SUBSCRIBE");
        see("Subscribed since 01.03.2024");
        // Unsubscribing asks for confirmation and then shows a result dialog, hence two button1
        // taps; subscribing again takes the same two.
        app.tap("Unsubscribe");
        app.tap("button1");
        app.tap("button1");
        see("Subscribe");
        app.tap("subscribe").tap("button1").tap("button1");
        see("Unsubscribe");
    }

    @Test
    public void balanceWidgetRefreshLoadsTheBalance() throws Exception {
        logIn("+992900000001", "secret1");
        // A service is switched on first, so the balance the widget loads is 10.50 rather than the
        // starting 25.50.
        app.tap("button2").tap("button1").tap("button1");
        // the widget's refresh button sends this broadcast (BalanceWidgetProvider's PendingIntent)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), BalanceUpdateReceiver.class));
        // The receiver sets isUpdating while it loads; the do-while settles at least once, so the
        // work has started before the flag is read.
        do {
            app.settle();
        } while (BalanceUpdateReceiver.isUpdating);
        // what BalanceWidgetProvider puts into balance_main and balance1..3_text
        assertEquals("10.50 TJS", ODPApplication.getLastBalance());
        // getBalance(1) holds the first additional balance, the 500 MB shown in the cabinet.
        assertEquals("500 MB", ODPApplication.getBalance(1));
        assertTrue(ODPApplication.getLastBalanceSuccess());
    }

    @Test
    public void cabinetOfflineWithAnExpiredSessionStopsLoading() {
        logIn("+992900000001", "secret1");
        // A negative expiry makes the session count as expired, so opening the cabinet needs the
        // network. With the network off, the app must toast and must not stay on the loading text.
        UserAccount.setSessionExpireAfter(-1);
        app.network(false);
        app.intent("com.evsario.odp.intent.SHOW_CABINET");
        toast("No network connection");
        assertFalse(app.screen(), app.shows("Loading"));
    }

    @Test
    public void cardCommandRunsOfflineAsGuestAndOnlineWhenLoggedIn() {
        // As a guest the card command is dialled as USSD, and Uri encoding turns # into %23. Once
        // logged in, the same card goes to the server and switches the service on, charging 15.00
        // TJS.
        Intent card = new Intent("com.evsario.odp.intent.SHOW_MENU").putExtra("menu_id", 310);
        app.launch(card).tap("button1");
        see("Send the request *707*1#?");
        app.tap("button1");
        assertEquals("tel:*707*1%23", app.outside.get(app.outside.size() - 1).getData().toString());
        app.intent("com.evsario.odp.intent.SHOW_CABINET");
        logIn("+992900000001", "secret1");
        app.launch(card).tap("button1").tap("button1");
        see("Internet 1 GB is on; 15.00 TJS charged. Balance 10.50 TJS");
    }
}
