/*
 * Checks, on a bare Robolectric Activity, how ApiResponse is read from JSON and how DataHelper
 * turns a reply into bank cards or a localized error text. It also checks how the sign-in layout's
 * PhoneNumberPicker splits a full number into a spinner prefix and a typed part. Before each test,
 * setUp fills the application's item sources and switches the language to "ru". That way the
 * prefix list and the UI localization both exist when the tests read them.
 */
package com.evsario.odp.beeline.parus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.customcontrols.PasswordBox;
import com.evsario.odp.beeline.parus.customcontrols.PhoneNumberPicker;
import com.evsario.odp.beeline.parus.helpers.Cryptography;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.SettingItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.beeline.odp.R;

/**
 * The payment module's reply envelope as its callers read it (status, ErrorCode name in message,
 * ciphered value), and the sign-in form's number and password boxes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ParusControlsTest {

    /**
     * Serves as the context for inflating the sign-in layout and for error-text lookups.
     */
    private Activity activity;
    /**
     * The application taken from that activity; both tests read its prefixes and localization.
     */
    private ODPApplication app;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can inflate views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = (ODPApplication) activity.getApplication();
        // Must run before getMobilePhonePrefixes is read, since the sign-in test expects more than
        // one prefix.
        app.initializeItemsSources();
        // The expected error text is read later through getUiLocalization, so both sides of that
        // comparison come from the same language.
        app.changeApplicationLanguage("ru");
    }

    @Test
    public void apiResponseSuccessCarriesCipheredValueAndErrorAnErrorCodeName() throws Exception {
        String cards = "[{\"id\":5,\"cardStatus\":0,\"cardNumber\":\"4000123412341234\",\"bankName\":\"Bank\"}]";
        // The key passed to encodeMessage joins the Android key part with the reply's message.
        // getBankCards is later handed ok.getMessage(), so the message is what completes the key
        // for reading the value.
        ApiResponse ok = ApiResponse.createFromJsonObject(new JSONObject().put("status", 0).put("message", "TOKEN")
                .put("value", Cryptography.encodeMessage(cards, Cryptography.cryptKeyPartAndroid + "TOKEN", Cryptography.cryptIVAndroid)));
        // The status is put as the number 0 but read back as the string "0".
        assertEquals("0", ok.getStatus());
        ArrayList<BankCard> read = DataHelper.getBankCards(ok, ok.getMessage());
        assertEquals(1, read.size());
        assertEquals("4000123412341234", read.get(0).getCardNumber());

        // An error reply keeps an ErrorCode name in its message, and a JSON null value, which
        // getValue reports as null.
        ApiResponse error = ApiResponse.createFromJsonObject(new JSONObject("{\"status\":\"1\",\"message\":\"SubscriberNotFound\",\"value\":null}"));
        assertEquals("1", error.getStatus());
        assertNull(error.getValue());
        // A reply without a value gives an empty list, not null.
        assertTrue(DataHelper.getBankCards(error, "TOKEN").isEmpty());
        String shown = DataHelper.getErrorMessage(error.getMessage(), activity);
        assertNotNull(shown);
        assertEquals(app.getUiLocalization().getSubscriberNotExistsMessage(), shown);

        // A null JSON object gives a null response rather than an empty one.
        assertNull(ApiResponse.createFromJsonObject(null));
    }

    @Test
    public void signInNumberIsPrefixPlusTypedPartAndEmptyWithoutIt() {
        View form = LayoutInflater.from(activity).inflate(R.layout.signin, null);
        PhoneNumberPicker picker = (PhoneNumberPicker) form.findViewById(R.id.signin_phone_number_picker);
        PasswordBox password = (PasswordBox) form.findViewById(R.id.signin_password);
        ArrayList<SettingItem> prefixes = app.getMobilePhonePrefixes();
        assertTrue(prefixes.size() > 1);
        // The adapter must be on the spinner before setPropertNumber, which looks for the prefix
        // among these items.
        picker.getSpinner().getWidgetSpinner().setAdapter(new SimpleTextAdapter(activity, R.layout.simpliest_list_item, prefixes));

        // With nothing typed, the full number is empty, not the selected prefix alone.
        assertEquals("", picker.getPropertNumber());

        // Index 1 is used so that a match is visible as a change from the default position 0.
        String second = prefixes.get(1).getSettingValue();
        picker.setPropertNumber(second + "1234567");
        password.setText("s3cret");
        assertEquals(second, ((SettingItem) picker.getSpinner().getWidgetSpinner().getSelectedItem()).getSettingValue());
        assertEquals("1234567", picker.getPhoneNumber());
        assertEquals(second + "1234567", picker.getPropertNumber());
        assertEquals("s3cret", password.getPasssword());

        // The prefix chosen after typing still goes in front of the typed part.
        picker.setPhoneNumber("7654321");
        picker.getSpinner().getWidgetSpinner().setSelection(0);
        assertEquals(prefixes.get(0).getSettingValue() + "7654321", picker.getPropertNumber());
    }
}
