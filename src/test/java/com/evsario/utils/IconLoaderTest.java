/*
 * Stores an operator with three cards and a few icon files in the permanent file cache, then
 * checks which drawable the short-card view on a group screen gets for each card. Card 100's icon
 * id has two typed files and gets a StateListDrawable whose pressed state shows the second file.
 * Card 101's icon id has only a keyed file and gets a plain bitmap, while card 102's icon id has
 * no files and gets no drawable. IconLoader's getDashboardIcon and getIconByTypes are also called
 * directly, for the keyed id and for the missing one.
 */
package com.evsario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.OperatorItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Card icons on the group screens come from the icon files the sync stored: the icon library's
 * "icon.&lt;id&gt;.&lt;type&gt;" (with a pressed variant), else "icon.key.&lt;id&gt;"; with neither the
 * card keeps no icon, so its own image is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IconLoaderTest {

    /**
     * Encodes a blank square PNG of the given side with the JVM's ImageIO. Sides of 10 and 20 keep
     * a 2:1 width ratio whatever density scaling is applied on decoding.
     */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Builds the short card into a fresh parent and reads the image of its icon view. A null
     * result means the card shows no icon from the files.
     */
    private static Drawable shortCardIcon(CardItem card) {
        LinearLayout parent = new LinearLayout(ODPApplication.getInstance());
        UIHelper.getInstance().addShortCard(ODPApplication.getInstance(), card, parent);
        return ((ImageView) parent.getChildAt(0).findViewById(android.R.id.icon)).getDrawable();
    }

    @Test
    public void cardsShowTheStoredIconFilesOrNone() throws Exception {
        FileCache.storePermanentFile("operator.key", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><error code=\"0\" text=\"\"/>"
                + "<operator pubdate=\"Sat, 17 Dec 2011 17:03:37 +0600\" locale=\"ru\" marketcodes=\"DU\" version=\"0\"><data>"
                + "<group id=\"10\" title=\"Services\">"
                + "<card id=\"100\" title=\"Library\" icon=\"7\" visibility=\"3\"/>"
                + "<card id=\"101\" title=\"Single\" icon=\"8\" visibility=\"3\"/>"
                + "<card id=\"102\" title=\"None\" icon=\"9\" visibility=\"3\"/>"
                + "</group></data></operator></odp>").getBytes(StandardCharsets.UTF_8));
        ODPApplication.getInstance().loadOperator();
        OperatorItem operator = ODPApplication.getInstance().getOperator();

        // Icon 7 gets files for types 501 and 502, with sides 10 and 20. The checks below expect
        // 501 as the normal state and 502 as the pressed state.
        FileCache.storePermanentFile("icon.7.501", png(10));
        FileCache.storePermanentFile("icon.7.502", png(20));
        // Icon 8 gets only a keyed file, and icon 9 gets none.
        FileCache.storePermanentFile("icon.key.8", png(12));

        // Library icon with its pressed variant.
        Drawable library = shortCardIcon((CardItem) operator.findById(100));
        assertTrue(library instanceof StateListDrawable);
        int normalWidth = library.getCurrent().getIntrinsicWidth();
        library.setState(new int[] { android.R.attr.state_pressed });
        // The pressed width is twice the normal width (20 against 10), so the pressed state uses
        // the larger file.
        assertEquals(2 * normalWidth, library.getCurrent().getIntrinsicWidth());

        // The single icon fetched by id stands in for every type.
        Drawable single = shortCardIcon((CardItem) operator.findById(101));
        assertTrue(single instanceof BitmapDrawable);
        // The keyed file also serves the dashboard lookup for the same id.
        assertTrue(IconLoader.getDashboardIcon(8) instanceof BitmapDrawable);

        assertNull(shortCardIcon((CardItem) operator.findById(102)));
        // Asking for type 501 in both states for icon 9 finds no file and returns null.
        assertNull(IconLoader.getIconByTypes(9, 501, 501));
    }
}
