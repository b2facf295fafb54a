/*
 * Runs queries through the app's content resolver against its search suggestions authority, after
 * loading a three-card operator through operator.key. find passes the typed text as the only
 * selection argument and joins each row as title=data; so that a whole result can be compared as
 * one string. The cases show that a plain query matches titles and descriptions, a query starting
 * with '*' also matches text blocks and table cells, no query matches USSD or SMS commands, and an
 * empty query returns nothing.
 */
package tj.beeline.odp;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.FileCache;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search drawer's query as SearchFragment sends it (a leading '*' before the typed text):
 * cards match by title and description, and with the '*' also by their texts and table rows,
 * never by their commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchSuggestionProviderTest {

    private static String find(String typed) {
        // The URI is the authority taken from resources plus SearchManager's suggest query path.
        Uri uri = Uri.parse("content://" + ODPApplication.getInstance().getString(R.string.search_authority)
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        StringBuilder found = new StringBuilder();
        // try-with-resources closes the cursor even when an assertion fails later.
        try (Cursor c = ODPApplication.getInstance().getContentResolver().query(uri, null, null, new String[] {typed}, null)) {
            while (c.moveToNext()) {
                // The intent data column holds the card id, so Balance=100 names card 100.
                found.append(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))).append('=')
                        .append(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))).append(';');
            }
        }
        return found.toString();
    }

    @Test
    public void starSearchesInsideCardsAndResultsAreSortedByTitle() {
        // The cards are listed out of order (103, 101, 100), so sorting by title can be seen in
        // the results.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><operator pubdate=\"Sat, 17 Dec 2011 17:03:37 +0600\" version=\"0\"><data>"
                + "<group id=\"10\" title=\"Services\">"
                + "<card id=\"103\" title=\"Sms pack\" description=\"100 messages\" visibility=\"3\"/>"
                + "<card id=\"101\" title=\"Trust payment\" description=\"Credit\" visibility=\"3\">"
                + "<text description=\"Paid back on your next top-up\"/>"
                + "<commandgroup commandtitle=\"Take sms\"><ussd title=\"Take sms\" ussd=\"*122#\"/><sms title=\"Take sms\" smsnum=\"122\" smstext=\"SMS\"/></commandgroup></card>"
                + "<card id=\"100\" title=\"Balance\" description=\"Find out your balance\" visibility=\"3\">"
                + "<table title=\"Prices\"><row column1=\"SMS\" column2=\"0.10\" column3=\"somoni\"/></table></card>"
                + "</group></data></operator></odp>";
        FileCache.storePermanentFile("operator.key", xml.getBytes(StandardCharsets.UTF_8));
        ODPApplication.getInstance().loadOperator();

        // A plain SMS query matches only the title Sms pack, ignoring case. Balance's table row
        // and Trust payment's commands are not searched.
        assertEquals("Sms pack=103;", find("SMS"));
        // With '*', the table cell SMS adds Balance, and the results are sorted by title, so
        // Balance comes before Sms pack.
        assertEquals("Balance=100;Sms pack=103;", find("*SMS"));
        assertEquals("Balance=100;", find("*somoni"));
        assertEquals("Trust payment=101;", find("*top-up"));
        // Without '*', the text block is not searched.
        assertEquals("", find("top-up"));
        // 122 appears only in the USSD code and the SMS number, so nothing matches.
        assertEquals("", find("*122"));
        assertEquals("", find(""));
    }
}
