/*
 * Parses one card element into a ParentItem: first its priority, visibility and website URL
 * attributes, then its child elements. Each child element is built by the matching item type and
 * added as a child, except the short description, which is kept in its own field. After parsing,
 * per-card boolean preferences keyed by the card id record whether the card was new and whether it
 * has been viewed. Visibility is compared with the selected service type to decide whether the
 * card shows for the current segment.
 */
package com.evsario.ussdmenu.data;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.utils.PrefUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardItem extends ParentItem {

	public static final int VISIBILITY_ALL = 3;
	public static final int VISIBILITY_B2B = 2;
	public static final int VISIBILITY_B2C = 1;
	public static final int VISIBILITY_NONE = 0;

	public static final String XML_TAG = "card";

	private static final String XML_ATTR_VISIBILITY = "visibility";
	private static final String XML_ATTR_PRIORITY = "priority";
	private static final String XML_ATTR_URL_TO_WEBSITE = "urltowebsite";

	private static final String PREFS_VIEWED_CARD_IDS = "PREFS_VIEWED_CARD_IDS";
	private static final String PREFS_VIEWED_CARD_IDS_DEF = ".";
	private static final String PREFS_NEW_CARD_IDS = "PREFS_NEW_CARD_IDS";

	/**
	 * The default is kept when the attribute is absent or not an integer.
	 */
	private int priority = 1;
	private int visibility = VISIBILITY_NONE;
	private String mUrlToWebSite;

	public String getUrlToWebSite() {
		return mUrlToWebSite;
	}
	
	private ShortDescriptionItem shortDesription;

	@Override
	protected void parseAttribute(CharSequence localName, CharSequence value) {
		// Superclass attributes are handled first; the names here are compared case-sensitively.
		super.parseAttribute(localName, value);

		if (XML_ATTR_PRIORITY.contentEquals(localName)) {
			try {
				priority = Integer.parseInt(value.toString());
			} catch (Exception e) {
				// ignore
			}
		} else if (XML_ATTR_VISIBILITY.contentEquals(localName)) {
			try {
				visibility = Integer.parseInt(value.toString());
			} catch (Exception e) {
				// ignore
			}
		} else if (XML_ATTR_URL_TO_WEBSITE.contentEquals(localName)) {
			mUrlToWebSite = value.toString();
		}

	}

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);

		// Starts from the parser's current event after super.parse and stops at the end tag named
		// by getXmlTag, so a subclass that overrides it ends on its own tag.
		int eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.START_TAG) {
				String parsedXml = parser.getName().toLowerCase(Locale.getDefault());
				parseElement(parsedXml, parser);
			}

			if (eventType == XmlPullParser.END_TAG && getXmlTag().equals(parser.getName())) {
				break;
			}

			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !(getXmlTag().equals(parser.getName()))) && eventType != XmlPullParser.END_DOCUMENT);

		// check viewed prefs
		if (!isNewPref() && isNew()) {
			// set as NOT viewed
			setViewed(false);
			// A new card is marked not viewed only while its new flag is unset; recording the flag
			// means a later parse does not undo its viewed state.
			setNewPrefs(true);
		}
		// A card that is not new is marked viewed on every parse.
		if (!isNew()) {
			setViewed(true); // mark as viewed right now...
		}

		return this;
	}

	/**
	 * Unknown tags add nothing.
	 */
	protected void parseElement(String parsedXml, XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("text".equalsIgnoreCase(parsedXml)) {
			add(new TextItem().parse(parser));
		} else if ("image".equalsIgnoreCase(parsedXml)) {
			add(new ImageItem().parse(parser));
		} else if ("commandgroup".equalsIgnoreCase(parsedXml)) {
			add(new CommandGroupItem().parse(parser));
		} else if ("ussd".equalsIgnoreCase(parsedXml)) {
			add(new USSDItem().parse(parser));
		} else if ("sms".equalsIgnoreCase(parsedXml)) {
			add(new SMSItem().parse(parser));
		} else if ("link".equalsIgnoreCase(parsedXml)) {
			add(new Link().parse(parser));
		} else if ("phone".equalsIgnoreCase(parsedXml)) {
			add(new Phone().parse(parser));
		} else if ("shortdescription".equalsIgnoreCase(parsedXml)) {
			// Stored rather than added, so it is not among the child items; a second one replaces
			// the first.
			shortDesription = (ShortDescriptionItem) new ShortDescriptionItem().parse(parser);
		} else if ("table".equalsIgnoreCase(parsedXml)) {
			add(new TableItem().parse(parser));
		} else if ("links".equalsIgnoreCase(parsedXml)) {
      add(new CrossLinks().parse(parser));
    }
	}

	protected String getXmlTag() {
		return XML_TAG;
	}

	@Override
	public MenuItem findById(int id) {
		// Compares only this card's id and does not search child items.
		return (id == getId() ? this : null);
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	public ShortDescriptionItem getShortDescription() {
		return shortDesription;
	}

	@Override
	public boolean isMatch(CharSequence charSequence) {
		// A leading '*' is stripped and also widens the search: if the card itself does not match,
		// each child item is tried with the stripped text, so "*abc" tests "abc" against the card
		// and then its items. charAt(0) is read first, so the sequence must be non-empty.
		CharSequence s = (charSequence.charAt(0) == '*' ? charSequence.subSequence(1, charSequence.length()) : charSequence);
		if (!super.isMatch(s)) {
			if (charSequence.charAt(0) == '*') {
				for (MenuItem menuItem : items) {
					if (menuItem.isMatch(s)) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	public boolean hasShortDescription() {
		return shortDesription != null;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the first matched CommandGroupItem
	 */
	public CommandGroupItem getFirstCommandGroup() {
		// Scans in position order and returns null when there is no command group.
		for (int i = 0; i < getItemsCount(); i++) {
			MenuItem menuItem = getItemByPosition(i);
			if (menuItem instanceof CommandGroupItem) {
				return (CommandGroupItem) menuItem;
			}
		}
		return null;
	}

	public boolean hasCommandGroupsThatHaveCommands() {
		for (int i = 0; i < getItemsCount(); i++) {
			MenuItem menuItem = getItemByPosition(i);
			if (menuItem instanceof CommandGroupItem
					&& ((CommandGroupItem) menuItem).getItemsCount() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isViewed() {
		// The key is the constant, an underscore and the card id, so each card has its own flag; a
		// missing key reads as false.
		return PrefUtils.getBoolean(PREFS_VIEWED_CARD_IDS + '_' + getId(), false);
	}

	private boolean isNewPref() {
		return PrefUtils.getBoolean(PREFS_NEW_CARD_IDS + '_' + getId(), false);
	}

	private void setNewPrefs(boolean value) {
		PrefUtils.putBoolean(PREFS_NEW_CARD_IDS + '_' + getId(), value);
	}

	public void setViewed(boolean isViewed) {
		PrefUtils.putBoolean(PREFS_VIEWED_CARD_IDS + '_' + getId(), isViewed);
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isVisibleForSegment() {
		// The card is visible when visibility equals the selected service type or is
		// VISIBILITY_ALL; for example, VISIBILITY_B2B (2) shows only when the selected type is 2.
		int currentSegment = ODPApplication.getSelectedTypeOfService();
		return visibility == currentSegment || visibility == VISIBILITY_ALL;
	}

}
