/*
 * Extends BaseItem with a price, a screenshot list, and up to four actions: a USSD code, an SMS
 * number with text, a call number and a URL. Each action's data comes only from attributes of its
 * own element. After reading them, the parser is advanced to the next END_TAG, so BaseItem.parse's
 * next() moves on to the following sibling. The has* methods report which actions are usable, and
 * formatSMS renders the SMS action through a string resource.
 */
package com.evsario.odp.entertainment;

import android.content.Context;
import android.text.TextUtils;

import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tj.beeline.odp.R;

public abstract class ContentCard extends BaseItem {
	private static final String XML_TAG_PRICE = "price";
	
	private static final String XML_TAG_USSD = "ussd";
	private static final String XML_TAG_SMS = "sms";
	private static final String XML_TAG_CALL = "call";
	private static final String XML_TAG_URL = "url";
	private static final String XML_TAG_SCREENSHOTS = "screenshots";
	private static final String XML_TAG_SCREENSHOT = "screenshot";

	private static final String XML_ATTR_CODE = "code";
	private static final String XML_ATTR_NUMBER = "number";
	private static final String XML_ATTR_TEXT = "text";
	private static final String XML_ATTR_URL = "url";

	private String price;

	/*
	 * Command
	 */
	private String ussd;

	private String smsNumber;

	private String smsText;

	private String call;

	private String url;
	
	private List<String> screenShots = null;

	public ContentCard() {
		super();
	}

	@Override
	protected void parseTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// super runs first, so the common BaseItem tags are still handled. None of the tag names
		// below overlap with those.
		super.parseTag(parser);

		String tag = parser.getName();

		if (XML_TAG_PRICE.equalsIgnoreCase(tag)) {
			price = ParseUtils.simpleElementNullIsEmpty(parser);
		} else if (XML_TAG_USSD.equalsIgnoreCase(tag)) {
			parseUSSD(parser);
		} else if (XML_TAG_SMS.equalsIgnoreCase(tag)) {
			parseSMS(parser);
		} else if (XML_TAG_CALL.equalsIgnoreCase(tag)) {
			parseCall(parser);
		} else if (XML_TAG_URL.equalsIgnoreCase(tag)) {
			parseURL(parser);
		} else if(XML_TAG_SCREENSHOTS.equalsIgnoreCase(tag)) {
			parseScreenShots(parser);
		}
	}

	/**
	 * Reads the code attribute, then advances to the first END_TAG. This treats the ussd element
	 * as having no child elements. The same pattern is used in parseSMS, parseCall and parseURL.
	 */
	private void parseUSSD(XmlPullParser parser) throws XmlPullParserException, IOException {
		int count = parser.getAttributeCount();

		for (int ii = 0; ii < count; ii++) {
			String name = parser.getAttributeName(ii);

			if (XML_ATTR_CODE.equalsIgnoreCase(name)) {
				ussd = parser.getAttributeValue(ii);
			}
		}

		while (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
	}

	private void parseSMS(XmlPullParser parser) throws XmlPullParserException, IOException {
		int count = parser.getAttributeCount();

		for (int ii = 0; ii < count; ii++) {
			String name = parser.getAttributeName(ii);

			if (XML_ATTR_NUMBER.equalsIgnoreCase(name)) {
				smsNumber = parser.getAttributeValue(ii);
			}

			// Number and text are read from the same element. hasSMS needs both, so a sms element
			// missing either one yields no SMS action.
			if (XML_ATTR_TEXT.equalsIgnoreCase(name)) {
				smsText = parser.getAttributeValue(ii);
			}
		}

		while (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
	}

	private void parseCall(XmlPullParser parser) throws XmlPullParserException, IOException {
		int count = parser.getAttributeCount();

		for (int ii = 0; ii < count; ii++) {
			String name = parser.getAttributeName(ii);

			if (XML_ATTR_NUMBER.equalsIgnoreCase(name)) {
				call = parser.getAttributeValue(ii);
			}
		}

		while (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
	}

	private void parseURL(XmlPullParser parser) throws XmlPullParserException, IOException {
		int count = parser.getAttributeCount();

		for (int ii = 0; ii < count; ii++) {
			String name = parser.getAttributeName(ii);

			if (XML_ATTR_URL.equalsIgnoreCase(name)) {
				url = parser.getAttributeValue(ii);
			}
		}

		while (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
	}
	
	/**
	 * A new list is created each time, so a later screenshots element replaces an earlier one. The
	 * do-while first sees the screenshots start tag itself and skips it. It then collects the text
	 * of every screenshot element until the matching closing tag or the end of the document.
	 */
	private void parseScreenShots(XmlPullParser parser) throws XmlPullParserException, IOException {
		screenShots = new ArrayList<>();
		
		int eventType = parser.getEventType();
		
		do {
			if(eventType == XmlPullParser.START_TAG) {
				if(XML_TAG_SCREENSHOT.equalsIgnoreCase(parser.getName())) {
					screenShots.add(ParseUtils.simpleElementNullIsEmpty(parser));
				}
			}
			
			eventType = parser.next();
		} while(!(eventType == XmlPullParser.END_TAG && XML_TAG_SCREENSHOTS.equalsIgnoreCase(parser.getName()))
        		&& eventType != XmlPullParser.END_DOCUMENT);
	}

	public String getPrice() {
		return price;
	}

	public String getUSSD() {
		return ussd;
	}

	public String getSMSNumber() {
		return smsNumber;
	}

	public String getSMSText() {
		return smsText;
	}

	public String getCallNumber() {
		return call;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasUSSD() {
		return !TextUtils.isEmpty(ussd);
	}

	public boolean hasSMS() {
		return !TextUtils.isEmpty(smsNumber) && !TextUtils.isEmpty(smsText);
	}

	public boolean hasCall() {
		return !TextUtils.isEmpty(call);
	}

	public boolean hasUrl() {
		return !TextUtils.isEmpty(url);
	}
	
	public boolean hasScreenShots() {
		return screenShots != null && screenShots.size() > 0;
	}
	
	public int getScreenShotsCount() {
		return screenShots != null ? screenShots.size() : 0;
	}
	
	/**
	 * An index out of range, or no screenshots at all, gives null.
	 */
	public String getScreenShot(int index) {
		return screenShots != null && index < screenShots.size() && index >= 0 ? screenShots.get(index) : null;
	}

	/**
	 * Returns null unless both the SMS number and the text are present. Otherwise the format_sms
	 * resource receives the number first and the text second.
	 */
	public String formatSMS(Context context) {
		if(hasSMS()) {
			return context.getResources().getString(R.string.format_sms, smsNumber, smsText);
		}
		
		return null;
	}
}
