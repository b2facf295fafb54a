/*
 * Drives the app's support screens end to end under Robolectric through AppDriver. Each test
 * starts from a first run that picks English, accepts both consent screens, skips the intro and
 * continues as guest. It then taps, types or opens a screen by its intent action, and checks the
 * screen text. It also checks what the server recorded (callbacks, questions), what the chat
 * server's session received, or what SmsManager sent. The share test registers the nested Contacts
 * provider so that a picked contact can be read back as a number.
 */
package com.evsario.odp.beeline.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import odpstart.AppDriver;
import standin.chat.ChatServer;
import standin.odp.OdpStandIn;
import tj.beeline.odp.R;

/**
 * The support jobs from the main screen: the support menu, a callback order, a question by
 * feedback form or by e-mail, the virtual consultant's chat, and sharing the app by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * One driver per test: it is built in home() and closed in close(), so no screen stack or
     * recorded request carries over to the next test.
     */
    private AppDriver app;

    @Before
    public void home() throws Exception {
        app = new AppDriver();
        // The taps follow the first run's screens in the order they appear, so every test begins
        // on the main screen as a guest.
        app.launch(null).tap("English").tap("agree").tap("accept").tap("intro_tx_skip").tap("login_form_continue_as_guest");
    }

    @After
    public void close() {
        // Runs after every test, even a failing one, so each driver made in home() is closed.
        app.close();
    }

    /**
     * Reads a string resource through the test application, so the assertions follow the English
     * resources rather than hard-coded text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Looked up again on every call, keyed by the driver's odp handle, so requests made since the
     * last call are visible.
     */
    private OdpStandIn.State odp() {
        return OdpStandIn.state(app.odp);
    }

    /** The drawer's entry. */
    private AppDriver drawer(String entry) {
        // Opens the navigation drawer and taps an entry by its visible text, returning the driver
        // so further taps chain.
        return app.tap("navigation").tap(entry);
    }

    private boolean sendEnabled() {
        // The tests read the button's enabled state instead of tapping, since the state changes
        // with the reply type and the fields filled.
        return app.find("send_feedback").isEnabled();
    }

    @Test
    public void supportMenuOpensTheConsultantTheCallbackAndTheQuestion() {
        // Each menu item opens its own screen, and back() returns to the support menu before the
        // next item is tapped.
        drawer("Help").tap(text(R.string.support_virtual_consultant));
        assertTrue(app.shows("I am the virtual consultant"));
        app.back();
        app.tap(text(R.string.support_сallback));
        assertTrue(app.shows(text(R.string.callback_order)));
        app.back();
        app.tap(text(R.string.support_question));
        assertTrue(app.shows(text(R.string.feedback_reply)));
    }

    @Test
    public void callbackOrderShowsTheServersText() {
        // The dialog's edit field takes the number and button1, its positive button, submits it;
        // the confirmation text comes from the server's reply and echoes the number.
        drawer("Help").tap(text(R.string.support_сallback)).type("edit", "+992 900 123 456").tap("button1");
        assertTrue(app.shows("We will call +992 900 123 456"));
        // The server recorded the number exactly as typed, spaces included.
        assertEquals("+992 900 123 456", odp().callbacks.get(0).get("phone"));
    }

    @Test
    public void callbackRefusedByTheServerShowsTheErrorText() {
        // The screen is opened straight by its intent action; the server refuses a two-digit
        // number, so the resource error text shows and no callback is recorded.
        app.intent("com.evsario.odp.intent.SHOW_CALLBACK").type("edit", "12").tap("button1");
        assertTrue(app.shows(text(R.string.callback_error)));
        assertTrue(odp().callbacks.isEmpty());
    }

    @Test
    public void feedbackSendWaitsForWhatTheReplyTypeNeeds() {
        // Name and phone are filled first, so each check below turns only on the field the chosen
        // reply type needs.
        app.intent("com.evsario.odp.intent.SHOW_FEEDBACK").type("name_subscriber", "Ali").type("phone", "+992900111222");
        app.tap("feedback_type_sms");
        assertFalse("no text yet", sendEnabled());
        app.type("text_ed", "Is roaming on?");
        assertTrue(sendEnabled());
        // An e-mail reply disables send again until the address is well formed; an address with no
        // dot in its domain still keeps it off.
        app.tap("feedback_type_email");
        assertFalse("no e-mail yet", sendEnabled());
        app.type("email", "ali@example");
        assertFalse("not an e-mail address", sendEnabled());
        app.type("email", "ali@example.tj");
        assertTrue(sendEnabled());
        // A call reply needs the phone, so clearing that field disables send.
        app.tap("feedback_type_call").type("phone", "");
        assertFalse("no phone to call", sendEnabled());
    }

    @Test
    public void feedbackQuestionGoesOutWithTheSubjectPickedFromTheServersList() {
        // The subject list comes from the server, and the subject picked is sent with the
        // question.
        drawer("Feedback").tap("subject").tap("Roaming");
        app.type("text_ed", "Is roaming on?").type("name_subscriber", "Ali").type("phone", "+992900111222");
        app.tap("feedback_type_sms").tap("send_feedback");
        // The server numbers questions from 1, and the answer goes to the phone typed, because SMS
        // was chosen.
        assertTrue(app.shows("Question No. 1 is taken, the answer goes to +992900111222"));
        Map<String, String> q = odp().questions.get(0);
        assertEquals("Roaming", q.get("subject"));
        assertEquals("SMS", q.get("reply"));
        // The confirmation dialog is dismissed first, so the send button can be clicked directly.
        ShadowDialog.getLatestDialog().dismiss();
        app.find("send_feedback").performClick(); // sent again, and the screen turns before the answer comes
        // Recreating the top activity acts as a rotation while the second request is in flight;
        // settle() lets it finish. Exactly two questions must be recorded, so the request is
        // neither lost nor sent twice by the recreate.
        app.stack.get(app.stack.size() - 1).recreate();
        app.settle();
        assertEquals(2, odp().questions.size());
    }

    @Test
    public void emailQuestionNeedsAnAddressTheServerTakes() {
        // The e-mail form is opened by its intent; a malformed address is refused with the error
        // text, and back() returns to the form with the question still filled.
        app.intent("com.evsario.odp.intent.SHOW_EMAILBACK").type("question", "How do I pay by card?");
        app.type("email", "ali@@x").tap("button1");
        assertTrue(app.shows(text(R.string.emailback_error)));
        app.back().type("email", "ali@example.tj").tap("button1");
        assertTrue(app.shows(text(R.string.emailback_success)));
        // E-mail questions are stored in the same questions list as feedback, with reply EMAIL and
        // the typed text.
        assertEquals("EMAIL", odp().questions.get(0).get("reply"));
        assertEquals("How do I pay by card?", odp().questions.get(0).get("text"));
    }

    @Test
    public void chatGreetsThenAnswersAQuestionInTheSession() {
        drawer("Help").tap(text(R.string.support_virtual_consultant));
        assertTrue(app.shows("I am the virtual consultant"));
        // The answer shown is the chat server's reply to the typed question.
        app.type("edit", "what is my balance?").tap("button1");
        assertTrue(app.shows("To check your balance, dial *102#"));
        // Exactly one session is expected, so the first value is the session the consultant screen
        // opened.
        ChatServer.Session session = app.chat.sessions.values().iterator().next();
        assertEquals("[what is my balance?]", session.requests.toString());
        // The app sends razdel with the value mobile in the session's context.
        assertEquals("mobile", session.context.get("razdel"));
    }

    @Test
    public void chatFollowUpLinkAsksForItsTopic() {
        // A follow-up link in the greeting sends its own label as the next request in the session.
        app.intent("com.evsario.odp.intent.SHOW_CONSULTANT").tap("Payments");
        assertTrue(app.shows("You can top up by bank card"));
        assertEquals("[Payments]", app.chat.sessions.values().iterator().next().requests.toString());
    }

    /** The phone book as the contact picker's answer reads it. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri and selection and always returns one row of two values. The query's
         * column array must therefore hold exactly two names, number first and type second, or
         * MatrixCursor.addRow throws.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {"+992 900 555 666", Phone.TYPE_MOBILE});
            return c;
        }
        /**
         * Every uri reports the phone item type.
         */
        @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
        /**
         * Writes store nothing; the provider only answers queries.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void shareSendsTheServersTextToATypedOrPickedNumber() {
        // Types a number, sends, and confirms the dialog; the SMS text is the one the server
        // supplies.
        drawer("Share").type("phone", "+992900111222").tap("send").tap(text(R.string.ok_button));
        // Robolectric's SmsManager shadow keeps the last multipart send; the parts are joined
        // because a long text may be split.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+992900111222", sms.getDestinationAddress());
        assertEquals("All the operator's services in one app. Download: http://127.0.0.1:18080/download/odp.apk",
                String.join("", sms.getParts()));

        // Registers Contacts under the contacts authority, so the app's query on the picked uri
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        app.intent("com.evsario.odp.intent.SHOW_SHARE").tap("select_contact");
        List<Intent> outside = app.outside;
        // The pick request is the newest intent the app sent outside, and it asks for phone items.
        Intent pick = outside.get(outside.size() - 1);
        assertEquals(Phone.CONTENT_ITEM_TYPE, pick.getType());
        // Delivers a picker result as if a contact had been chosen; the row id 7 makes no
        // difference because the provider returns the same row for any uri.
        shadowOf(app.top()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        // Lets the app run the query on the result and fill the phone field.
        app.settle();
        assertEquals("+992 900 555 666", ((EditText) app.find("phone")).getText().toString());
    }
}
