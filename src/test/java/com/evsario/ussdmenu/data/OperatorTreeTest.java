/*
 * Loads operator XML the way the app does, by writing it to the permanent operator.key file and
 * calling loadOperator, and then checks the tree that results. The first test checks that a USSD
 * code's |field~key| placeholders are filled from the saved field values on the card screen and
 * follow later edits in the parameter editors. The second checks that links blocks in cards,
 * groups and the dashboard are parsed without taking in the items that follow them, and that their
 * source ids resolve through findById. load wraps each fragment in a fixed header and footer, so
 * each test supplies only the inner elements.
 */
package com.evsario.ussdmenu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.odp.beeline.ui.view.card.CommandGroupItemBlock;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.beeline.odp.R;

/**
 * Operator configuration as the sync stores it in operator.key and ODPApplication.loadOperator
 * reads it back: USSD placeholders on the card screen, and cross-links in the tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OperatorTreeTest {

    /**
     * Opens the reply with error code 0 and an operator element. TAIL closes both, so each
     * fragment must be well formed on its own.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><error code=\"0\" text=\"\"/>"
            + "<operator pubdate=\"Sat, 17 Dec 2011 17:03:37 +0600\" locale=\"ru\" marketcodes=\"DU\" version=\"0\">";
    private static final String TAIL = "</operator></odp>";

    private static OperatorItem load(String operator) {
        // The file is stored before loadOperator runs, because loadOperator reads what is stored
        // and getOperator returns the tree it built.
        FileCache.storePermanentFile("operator.key", (HEAD + operator + TAIL).getBytes(StandardCharsets.UTF_8));
        ODPApplication.getInstance().loadOperator();
        return ODPApplication.getInstance().getOperator();
    }

    @Test
    public void ussdPlaceholdersTakeTheFieldValuesOnTheCard() {
        // The values are saved before the tree is loaded and the editors are built, so they are
        // the starting values the editors show.
        ODPApplication.setFieldValue("num", "992900000001");
        ODPApplication.setFieldValue("sum", "10");
        // The Send code names num twice and sum once, giving two distinct fields. The Check code
        // has no placeholders.
        OperatorItem operator = load("<data>"
                + "<field key=\"sum\" title=\"Amount\" type=\"I\" min=\"1\" max=\"500\"/>"
                + "<field key=\"num\" title=\"Phone\" type=\"N\" min=\"9\" max=\"12\"/>"
                + "<group id=\"10\" title=\"Services\"><card id=\"100\" title=\"Transfer\" visibility=\"3\">"
                + "<commandgroup commandtitle=\"Send\"><ussd title=\"Send\" ussd=\"*111*|field~num|*|field~sum|*|field~num|#\"/></commandgroup>"
                + "<commandgroup commandtitle=\"Check\"><ussd ussd=\"*100#\"/></commandgroup>"
                + "</card></group></data>");
        CardItem card = (CardItem) operator.findById(100);
        CommandGroupItem send = (CommandGroupItem) card.getItemByPosition(0);
        CommandGroupItem check = (CommandGroupItem) card.getItemByPosition(1);
        ODPApplication app = ODPApplication.getInstance();

        // One editor per distinct field, started from the last saved values.
        View command = new View(app);
        // addParameters keeps the editors it creates in the command view's tag under the key
        // R.layout.field, which is where they are read back from below.
        UIHelper.getInstance().addParameters(app, send.getUSSDItem(), command, new LinearLayout(app), null);
        @SuppressWarnings("unchecked")
        List<EditText> editors = (List<EditText>) command.getTag(R.layout.field);
        // Three placeholders give two editors, because num appears twice but gets only one editor.
        assertEquals(2, editors.size());

        String code = app.getString(R.string.code);
        // Each line is the code string resource followed by the expanded USSD, with every num and
        // sum placeholder replaced by its saved value.
        assertEquals(code + "*111*992900000001*10*992900000001#", codeLines(send, check)[0]);
        assertEquals(code + "*100#", codeLines(send, check)[1]);

        // Editor 1 edits sum, the second distinct placeholder in the code. Setting it to 25
        // changes only the middle slot on the next build of the block, while both num slots keep
        // their value.
        editors.get(1).setText("25");
        assertEquals(code + "*111*992900000001*25*992900000001#", codeLines(send, check)[0]);
    }

    /** The lines under the buttons of consecutive command groups, as the card screen builds them. */
    private static String[] codeLines(CommandGroupItem first, CommandGroupItem second) {
        // Starts a block from the first command group and adds the second, as consecutive groups
        // on a card are combined. text1 and text2 then hold their two code lines.
        CommandGroupItemBlock block = new CommandGroupItemBlock(ODPApplication.getInstance(), first);
        block.addItem(second);
        View view = block.getView();
        return new String[] {
                ((TextView) view.findViewById(android.R.id.text1)).getText().toString(),
                ((TextView) view.findViewById(android.R.id.text2)).getText().toString() };
    }

    @Test
    public void crossLinksKeepTheirLinksAndLeaveTheTreeWhole() {
        // Card 100 holds a links block followed by a command group that has only a web link. Group
        // 10 holds an empty links element between two cards, and the dashboard holds a feed item
        // and its own links block.
        OperatorItem operator = load("<data>"
                + "<group id=\"10\" title=\"Services\" type=\"0\">"
                + "<card id=\"100\" title=\"Balance\" visibility=\"3\">"
                + "<links title=\"See also\"><link title=\"Tariffs\" linktext=\"Open\" sourceid=\"20\"/>"
                + "<link title=\"Internet\" linktext=\"Go\" sourceid=\"30\"/></links>"
                + "<commandgroup commandtitle=\"Site\"><link title=\"Site\" link=\"http://127.0.0.1/site\"/></commandgroup>"
                + "</card>"
                + "<links title=\"Empty\"/>"
                + "<card id=\"101\" title=\"Second\" visibility=\"3\"/>"
                + "</group>"
                + "<group id=\"20\" title=\"Tariffs\"><card id=\"200\" title=\"Lite\" visibility=\"3\"/></group>"
                + "<group id=\"30\" title=\"Internet\"><card id=\"300\" title=\"1 GB\" visibility=\"3\"/></group>"
                + "</data>"
                + "<dashboard><feeditem sourceid=\"100\"/>"
                + "<links title=\"Useful\"><link title=\"Internet\" linktext=\"Go\" sourceid=\"30\"/></links></dashboard>");

        // The card's links stay inside the block; the command group after it is still the card's.
        CardItem card = (CardItem) operator.findById(100);
        // The card has two children, the links block and the command group, so the block's link
        // elements stayed inside it.
        assertEquals(2, card.getItemsCount());
        CrossLinks links = (CrossLinks) card.getItemByPosition(0);
        assertEquals("See also", links.getTitle().toString());
        assertEquals(2, links.getItemsCount());
        LinkToCommand second = (LinkToCommand) links.getItemByPosition(1);
        assertEquals("Internet", second.getTitle().toString());
        assertEquals("Go", second.getLinkText().toString());
        // The link's source id resolves to the same object as a direct lookup of group 30.
        assertSame(operator.findById(30), operator.findById(second.getSourceId()));
        assertTrue(((CommandGroupItem) card.getItemByPosition(1)).hasOnlyLink());

        // An empty block ends at once: the card after it stays in the group, and the search
        // walks on past the blocks to the later groups.
        GroupItem group = (GroupItem) operator.findById(10);
        // Position 1 is the empty block and position 2 is the card after it.
        assertEquals(0, ((CrossLinks) group.getItemByPosition(1)).getItemsCount());
        // Both cards count as first-level cards of the group, even though a links block sits
        // between them.
        assertEquals(2, group.getFirstLevelCards().size());
        assertSame(group.getItemByPosition(2), operator.findById(101));
        // Card 200 lies in a later group, so findById has to search past group 10's blocks to
        // reach it.
        assertEquals("Lite", operator.findById(200).getTitle().toString());

        List<MenuItem> dashboard = operator.getDashboard();
        // The dashboard keeps document order: the feed item first, then the links block.
        assertEquals(2, dashboard.size());
        assertEquals(100, ((FeedItem) dashboard.get(0)).getSourceId());
        LinkToCommand useful = (LinkToCommand) ((CrossLinks) dashboard.get(1)).getItemByPosition(0);
        assertEquals("Internet", operator.findById(useful.getSourceId()).getTitle().toString());
    }
}
