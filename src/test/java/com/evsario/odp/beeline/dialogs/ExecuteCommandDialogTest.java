/*
 * setUp stores an operator XML in FileCache with three typed fields and two cards, loads it, and
 * starts ODPMainScreen. It then opens card 100's command form through
 * UIHelper.executeOfflineCommand. The tests reach the editors through the List kept as a tag on
 * button1, and they judge validity by whether button1 is enabled. Dialled codes are read from the
 * next started activity's intent. Contacts answers the contact pick with a single formatted phone
 * row.
 */
package com.evsario.odp.beeline.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.FileCache;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import tj.beeline.odp.R;

/**
 * The parameter form of a USSD command: the type and range checks that enable its button, the
 * code it dials, and the contact picker that fills the phone field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExecuteCommandDialogTest {

    private ODPMainScreen screen;

    @Before
    public void setUp() {
        ODPApplication app = ODPApplication.getInstance();
        // Grants the call and contacts permissions and the telephony feature that the dialling and
        // contact-pick tests rely on.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CONTACTS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // sum is an integer from 1 to 500, gb a decimal from 1 to 50 with one decimal place, and
        // num a number of 9 to 12 characters. Card 100's USSD template places all three between
        // fixed parts, while card 101's uses only sum.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><operator pubdate=\"Sat, 17 Dec 2011 17:03:37 +0600\" version=\"0\"><data>"
                + "<field key=\"sum\" title=\"Amount\" type=\"I\" min=\"1\" max=\"500\"/>"
                + "<field key=\"gb\" title=\"Volume\" type=\"D\" min=\"1\" max=\"50\" decimals=\"1\"/>"
                + "<field key=\"num\" title=\"Phone\" type=\"N\" min=\"9\" max=\"12\"/>"
                + "<group id=\"10\" title=\"Services\"><card id=\"100\" title=\"Transfer\" visibility=\"3\">"
                + "<commandgroup commandtitle=\"Send\"><ussd title=\"Send\" ussd=\"*111*|field~sum|*|field~gb|*|field~num|#\"/></commandgroup>"
                + "</card><card id=\"101\" title=\"Top up\" visibility=\"3\">"
                + "<commandgroup commandtitle=\"icon_pay\"><ussd ussd=\"*112*|field~sum|#\"/></commandgroup>"
                + "</card></group></data></operator></odp>";
        // Storing operator.key and then calling loadOperator makes this XML the menu without any
        // sync.
        FileCache.storePermanentFile("operator.key", xml.getBytes(StandardCharsets.UTF_8));
        app.loadOperator();
        screen = Robolectric.buildActivity(ODPMainScreen.class).setup().get();
        // Drains every pending for-result start, so a later getNextStartedActivityForResult
        // returns the contact pick.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { } // the first-run setup it asks for
        // Item 0 of card 100 is its commandgroup.
        CommandGroupItem send = (CommandGroupItem) ((CardItem) app.getOperator().findById(100)).getItemByPosition(0);
        UIHelper.getInstance().executeOfflineCommand(screen, send);
        // idle runs the posted work that shows the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first ExecuteCommandDialog among the screen's fragments. get() fails the test if none is
     * shown.
     */
    private ExecuteCommandDialog dialog() {
        return (ExecuteCommandDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExecuteCommandDialog).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private List<EditText> editors() {
        // The editors sit in field order (sum, gb, num) under the R.layout.field tag key.
        return (List<EditText>) dialog().getView().findViewById(android.R.id.button1).getTag(R.layout.field);
    }

    private boolean enteredIsAccepted(String sum, String gb, String num) {
        editors().get(0).setText(sum);
        editors().get(1).setText(gb);
        editors().get(2).setText(num);
        // All three values are set before button1 is read, so each call judges the whole form.
        return dialog().getView().findViewById(android.R.id.button1).isEnabled();
    }

    @Test
    public void fieldsAreCheckedByTypeAndRangeAndTheCodeIsDialled() {
        assertEquals(3, editors().size());
        assertEquals("Phone (9-12)", editors().get(2).getHint().toString());
        assertFalse("empty amount", enteredIsAccepted("", "2", "992900000001"));
        assertFalse("amount above max", enteredIsAccepted("501", "2", "992900000001"));
        assertFalse("amount below min", enteredIsAccepted("0", "2", "992900000001"));
        // 2.55 has two decimals, above the field's limit of 1.
        assertFalse("too many decimals", enteredIsAccepted("10", "2.55", "992900000001"));
        assertFalse("fraction rounds up past max", enteredIsAccepted("10", "50.5", "992900000001"));
        assertFalse("number too short", enteredIsAccepted("10", "2", "99290"));
        assertFalse("not dialable", enteredIsAccepted("10", "2", "99290000abc"));
        // Both values sit on their limits: 500 is the maximum and 2.5 has exactly one decimal.
        assertTrue(enteredIsAccepted("500", "2.5", "992900000001"));

        // Child 3 of the custom area is the confirmation message.
        TextView message = (TextView) ((android.view.ViewGroup) dialog().getView().findViewById(android.R.id.custom)).getChildAt(3);
        // Filling the template with 500, 2.5 and the phone value gives this code.
        assertEquals("Send the request *111*500*2.5*992900000001#?", message.getText().toString());
        ((Button) dialog().getView().findViewById(android.R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(ODPApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // In the tel: URI the # is encoded as %23.
        assertEquals("tel:*111*500*2.5*992900000001%23", dial.getData().toString());
    }

    @Test
    public void anIconButtonIsEnabledByValidParametersAndDials() {
        // The form opened by setUp is closed first, so dialog() finds only card 101's form.
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        CommandGroupItem pay = (CommandGroupItem) ((CardItem) ODPApplication.getInstance().getOperator().findById(101)).getItemByPosition(0);
        UIHelper.getInstance().executeOfflineCommand(screen, pay);
        shadowOf(Looper.getMainLooper()).idle();
        editors().get(0).setText("10");
        // Card 101's commandtitle is icon_pay, and its command is expected on button2, which must
        // be visible and enabled once sum is valid.
        android.view.View icon = dialog().getView().findViewById(android.R.id.button2);
        assertTrue(icon.isShown() && icon.isEnabled());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:*112*10%23", shadowOf(ODPApplication.getInstance()).getNextStartedActivity().getData().toString());
    }

    /** The contacts app: the picked phone row holds a formatted number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row for any query, with the projection's columns; the row values assume the
         * number column comes first and the type second.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"+992 (90) 000-00-02", Phone.TYPE_MOBILE});
            return c;
        }
        @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPickedContactFillsThePhoneField() {
        // Registers Contacts under the contacts authority, so the picked data URI resolves to it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Fills sum and gb and leaves the phone field empty for the pick.
        enteredIsAccepted("10", "2", "");
        ((android.view.View) editors().get(2).getParent()).findViewById(R.id.contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The pick must use request code 1003, which receiveResult answers below.
        assertEquals(1003, pick.requestCode);
        // Answers the pick with a data URI under the authority Contacts is registered for.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10", editors().get(0).getText().toString());
        // +992 (90) 000-00-02 reduced to its digits.
        assertEquals("992900000002", editors().get(2).getText().toString());
        // With all three fields valid, button1 is enabled.
        assertTrue(dialog().getView().findViewById(android.R.id.button1).isEnabled());
    }
}
