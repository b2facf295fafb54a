/*
 * Three separate checks on parts the payment screens rely on. The first is how
 * DataHelper.getErrorMessage maps error names to texts. The second is what ParusLocalDBHelper does
 * with an installed database whose version is below DATABASE_VERSION. The third is what
 * DetailedBankCardListAdapter shows after setItems. Only the error check sets up the application's
 * item sources and the "ru" language, because only it reads localized texts.
 */
package com.evsario.odp.beeline.parus;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.adapters.DetailedBankCardListAdapter;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusLocalDBHelper;
import com.evsario.odp.beeline.parus.models.BankCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tj.beeline.odp.R;

import static org.junit.Assert.assertEquals;

/**
 * Rules the Parus jobs rest on: error names the lookup does not know, an installed database of an
 * older version, and a card list that shrinks after a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ParusRulesTest {

    @Test
    public void errorLookupGivesTheGeneralTextForAnUnknownNameAndOwnTextsForCardErrors() {
        // The Activity is needed only as the context for the lookup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ODPApplication application = ODPApplication.getInstance();
        application.initializeItemsSources();
        application.changeApplicationLanguage("ru");
        // "InternalError" is no ErrorCode: it gets the text every unmapped code gets.
        assertEquals(DataHelper.getErrorMessage("AnyError", activity), DataHelper.getErrorMessage("InternalError", activity));
        // A null name falls back to the same general text.
        assertEquals(DataHelper.getErrorMessage("AnyError", activity), DataHelper.getErrorMessage(null, activity)); // no name at all
        // Card errors are checked against their own localized getters, not the general text.
        assertEquals(application.getUiLocalization().getBankCardNotExistInEOPCMessage(),
                DataHelper.getErrorMessage("BankCardNotExistInEOPC", activity));
        assertEquals(application.getUiLocalization().getEOPCWrongCardExpire(),
                DataHelper.getErrorMessage("EOPCWrongCardExpire", activity));
    }

    @Test
    public void anOlderInstalledDatabaseIsReplacedByTheBundledOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates a database file under the helper's name before the helper opens it.
        SQLiteDatabase installed = context.openOrCreateDatabase(ParusLocalDBHelper.DATABASE_NAME, 0, null);
        // Sets the version one below DATABASE_VERSION, so the file counts as older.
        installed.setVersion(ParusLocalDBHelper.DATABASE_VERSION - 1);
        installed.close();
        ParusLocalDBHelper helper = new ParusLocalDBHelper(context);
        // Row 1 must carry the key found in the bundled dictionary, showing that the contents were
        // replaced.
        assertEquals("AcceptLicense", helper.getDictionaryItem(1).getTranslationKey());
        // The replaced database reports the current version.
        assertEquals(ParusLocalDBHelper.DATABASE_VERSION, helper.getReadableDatabase().getVersion());
        helper.close();
    }

    @Test
    public void cardListShowsOnlyTheCardsLeftAfterADelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two cards whose first six and last four digits differ, so the row shown can be told
        // apart.
        BankCard first = card("8600123456780001"), second = card("4000987654320002");
        DetailedBankCardListAdapter adapter = new DetailedBankCardListAdapter(activity, R.layout.bank_card_list_item,
                new ArrayList<>(Arrays.asList(first, second)), 1);
        // The list is replaced with only the first card, so the count must follow the new list.
        adapter.setItems(new ArrayList<>(Arrays.asList(first)));
        assertEquals(1, adapter.getCount());
        TextView number = (TextView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.bank_card_item_cardNumber);
        // The row shows the number masked, with the first six and last four digits kept.
        assertEquals("860012******0001", number.getText().toString());
    }

    /**
     * Sets only the number and an expiry of now; every other field keeps its default.
     */
    private static BankCard card(String number) {
        BankCard card = new BankCard();
        card.setCardNumber(number);
        card.setExpirationDate(new Date());
        return card;
    }
}
