/*
 * Parses hand-written server replies through ODP's XmlPullParser constructor and checks the fields
 * it fills. The first reply carries the news date with its checksum, two platforms and the
 * sections that follow them, so it also shows that reading the platform list does not end the
 * parse. The second carries languages with their regions, which are turned into JSON and back
 * through the Languages constructor before anything is checked.
 */
package com.evsario.ussdmenu.data;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sections of the server's replies read by ODP: the version check (news date and checksum,
 * platforms) and the registration's languages with their regions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerSectionsTest {

    /**
     * Builds a fresh parser over the string. ODP's constructor does all the reading, so the object
     * it returns is already filled.
     */
    private static ODP parse(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return new ODP(parser);
    }

    @Test
    public void versionCheckReadsNewsDateAndEveryPlatform() throws Exception {
        ODP odp = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><odp>"
                + "<news date=\"Sat, 17 Dec 2011 17:03:37 +0600\" cs=\"123\"/>"
                + "<platforms><platform title=\"iOS\" version=\"3.0.0\"/>"
                + "<platform title=\"A\" version=\"2.6.3\" minVersionAllowed=\"2.0.0\" link=\"http://127.0.0.1/app\"/></platforms>"
                + "<msisdn>992900000001</msisdn>"
                + "<app id=\"APP-1\"/>"
                + "</odp>");

        // The expected date is parsed with the same pattern in a US locale, so the day and month
        // names match and the offset is applied.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US).parse("Sat, 17 Dec 2011 17:03:37 +0600"),
                odp.newsDate.getDate());
        assertEquals(123, odp.newsDate.getCS());
        // Both platforms are kept, including the one with no minVersionAllowed or link.
        assertEquals(2, odp.platforms.size());
        assertEquals("A", odp.platforms.get(1).getTitle());
        // Version strings become integers: 2.6.3 is read as 263 and 2.0.0 as 200.
        assertEquals(263, odp.platforms.get(1).getVersion());
        assertEquals(200, odp.platforms.get(1).getMinVersionAllowed());
        // The sections after them are still read.
        assertEquals("APP-1", odp.appId.getId());
    }

    @Test
    public void regionsSurviveTheJsonRoundTripOfTheLanguages() throws Exception {
        ODP odp = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><languages>"
                + "<language code=\"ru\" title=\"Русский\"><regions><region code=\"DU\" title=\"Душанбе\"/>"
                + "<region code=\"SO\" title=\"Sughd\"/></regions><license>Terms</license></language>"
                + "<language code=\"en\" title=\"English\"><regions><region code=\"DU\" title=\"Dushanbe\"/></regions>"
                + "<license>Terms</license></language>"
                + "</languages></odp>");

        // The regions must be part of the JSON, or the restored languages would come back without
        // them.
        Languages restored = new Languages(odp.languages.toJson());

        Regions ru = restored.findLanguage("ru").getRegions();
        assertEquals(2, ru.size());
        // Regions keep their document order.
        assertEquals("DU", ru.get(0).getCode());
        assertEquals("Душанбе", ru.get(0).getTitle());
        // findRegion ignores case, so so finds the region with code SO.
        assertEquals("Sughd", ru.findRegion("so").getTitle());
        assertEquals("Dushanbe", restored.findLanguage("en").getRegions().findRegion("DU").getTitle());
    }
}
