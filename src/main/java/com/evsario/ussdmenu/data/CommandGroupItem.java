/*
 * Parses a "commandgroup" XML element into a menu group whose children are the ussd, sms, link and
 * phone elements inside it, each parsed by its own item class and attached with add(). Attribute
 * values arrive through parseAttribute and fill the title, service, service type, soc and URL
 * fields. Query methods scan the children in order for the first item of a given kind, and the
 * has... flags combine those scans with the service type attribute. commandViews maps child
 * commands to the views built for them, so the UI can find a command's view later.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommandGroupItem extends ParentItem {

	/**
	 * Service type codes read from the "servicetype" attribute; serviceType stays 0 (NONE) when
	 * the attribute is absent or not a number.
	 */
	public static final int SERVICE_TYPE_NONE = 0;
	public static final int SERVICE_TYPE_BNUMBERON = 1;
	public static final int SERVICE_TYPE_BNUMBEROFF = 2;
	public static final int SERVICE_TYPE_USSD = 3;

	// tag name
	public static final String XML_TAG = "commandgroup";

	// attributes names
	private static final String XML_ATTR_COMMANDTITLE = "commandtitle";
	private static final String XML_ATTR_SERVICE = "service";
	private static final String XML_ATTR_SERVICETYPE = "servicetype";
	private static final String XML_ATTR_SOC = "soc";
	private static final String XML_ATTR_CMDURL = "cmdurl";

	private CharSequence commandTitle;
	private CharSequence service;
	private int serviceType;
	private CharSequence soc;
	private CharSequence commandUrl;
	/**
	 * Filled by addCommandView and emptied by clearCommandViews, so a caller rebuilding views
	 * should clear it first or stale entries remain.
	 */
	private HashMap<MenuItem, View> commandViews = new HashMap<MenuItem, View>();

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The superclass handles the element's own start first; the loop then begins at whatever
		// event the parser is on now.
		super.parse(parser);

		int eventType = 0;

		eventType = parser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The opening commandgroup tag matches none of the four child names, so it is
				// skipped; any other unknown tag is ignored as well.
				final String tagName = parser.getName().toLowerCase(Locale.getDefault());

				if ("ussd".equalsIgnoreCase(tagName)) {
					add(new USSDItem().parse(parser));
				} else if ("sms".equalsIgnoreCase(tagName)) {
					add(new SMSItem().parse(parser));
				} else if ("link".equalsIgnoreCase(tagName)) {
					add(new Link().parse(parser));
				} else if ("phone".equalsIgnoreCase(tagName)) {
					add(new Phone().parse(parser));
				}
				break;
			}
			// Checked before next() so that when the current event is already the closing
			// commandgroup tag the loop stops without reading past it.
			if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName())) {
				break;
			}

			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
				&& eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);

		if (XML_ATTR_COMMANDTITLE.contentEquals(name)) {
			commandTitle = value;
		} else if (XML_ATTR_SERVICE.contentEquals(name)) {
			service = value;
		} else if (XML_ATTR_SERVICETYPE.contentEquals(name)) {
			try {
				// Non-numeric or missing text falls back to 0; for example "3" gives
				// SERVICE_TYPE_USSD, "x" gives SERVICE_TYPE_NONE.
				serviceType = Integer.parseInt(value.toString());
			} catch (Exception e) {
				serviceType = 0;
			}
		} else if (XML_ATTR_SOC.contentEquals(name)) {
			soc = value;
		} else if (XML_ATTR_CMDURL.contentEquals(name)) {
			commandUrl = value;
		}
	}

	public CharSequence getCommandTitle() {
		return commandTitle;
	}

	public CharSequence getService() {
		return service;
	}

	public int getServiceType() {
		return serviceType;
	}

	public CharSequence getSOC() {
		return soc;
	}

	/**
	 * Builds shareable text: the parent's title if there is a parent, this group's title, then one
	 * line per child by kind. A UssdSmsItem can add two lines (USSD then SMS), and children of any
	 * other kind add nothing.
	 */
	public String getShareAsText(Context context) {
		StringBuilder sb = new StringBuilder();
		if (getParent() != null) {
			sb.append(getParent().getTitle()).append("\n");
		}
		sb.append(getTitle()).append("\n");

		MenuItem menuItem;
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			menuItem = getItemByPosition(i);
			if (menuItem instanceof UssdSmsItem) {
				UssdSmsItem ussdsmsItem = (UssdSmsItem) menuItem;
				if (ussdsmsItem.hasUssd())
					sb.append(ussdsmsItem.getFormattedUssd(context)).append("\n");
				if (ussdsmsItem.hasSms())
					sb.append(ussdsmsItem.getFormattedSms(context)).append("\n");
			} else if (menuItem instanceof Link) {
				Link linkItem = (Link) menuItem;
				sb.append(linkItem.getFormatted(context)).append("\n");
			} else if (menuItem instanceof Phone) {
				Phone phoneItem = (Phone) menuItem;
				sb.append(phoneItem.getFormatted(context)).append("\n");
			} else if (menuItem instanceof USSDItem) {
				USSDItem ussdItem = (USSDItem) menuItem;
				sb.append(ussdItem.getFormattedUssd(context)).append("\n");
			} else if (menuItem instanceof SMSItem) {
				SMSItem smsItem = (SMSItem) menuItem;
				sb.append(smsItem.getFormattedSms(context)).append("\n");
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isMatch(CharSequence pattern) {
		// Groups never match a search pattern.
		return false;
	}

	/**
	 * Depends only on the service type attribute; hasOfflineUSSD instead checks for a USSDItem
	 * child.
	 */
	public boolean hasUSSD() {
		return serviceType == SERVICE_TYPE_USSD;
	}

	public boolean hasBNumber() {
		return serviceType == SERVICE_TYPE_BNUMBEROFF || serviceType == SERVICE_TYPE_BNUMBERON;
	}

	/**
	 * Returns the first USSDItem child, or null when there is none; each call rescans the
	 * children.
	 */
	public USSDItem getUSSDItem() {
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			MenuItem mi = getItemByPosition(i);
			if (mi instanceof USSDItem) {
				return (USSDItem) mi;
			}
		}
		return null;
	}

	public boolean hasOfflineUSSD() {
		return getUSSDItem() != null;
	}

	public SMSItem getSMSItem() {
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			MenuItem mi = getItemByPosition(i);
			if (mi instanceof SMSItem) {
				return (SMSItem) mi;
			}
		}
		return null;
	}

	/**
	 * True as soon as any SMS, USSD or combined child reports parameters; other children are not
	 * consulted.
	 */
	public boolean hasCommandWithParameters() {
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			final MenuItem mi = getItemByPosition(i);
			if (mi instanceof SMSItem) {
				if (((SMSItem) mi).isSMSHasParameters()) {
					return true;
				}
			} else if (mi instanceof USSDItem) {
				if (((USSDItem) mi).isUssdHasParameters()) {
					return true;
				}
			} else if (mi instanceof UssdSmsItem) {
				if (((UssdSmsItem) mi).hasParameters()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasSMSItem() {
		return getSMSItem() != null;
	}

	public Phone getPhone() {
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			MenuItem mi = getItemByPosition(i);
			if (mi instanceof Phone) {
				return (Phone) mi;
			}
		}
		return null;
	}

	public boolean hasPhone() {
		return getPhone() != null;
	}

	public Link getLinkItem() {
		final int N = getItemsCount();
		for (int i = 0; i < N; i++) {
			MenuItem mi = getItemByPosition(i);
			if (mi instanceof Link) {
				return (Link) mi;
			}
		}
		return null;
	}

	public boolean hasLink() {
		return getLinkItem() != null;
	}

	/**
	 * True when there is a link child and no b-number service type, phone child, USSD service type
	 * or USSDItem child; SMS children are not considered.
	 */
	public boolean hasOnlyLink() {
		return hasLink() && !(hasBNumber() || hasPhone() || hasUSSD() || hasUSSD() || hasOfflineUSSD());
	}

	/**
	 * True for service type 1 or 2 when there is no phone child, USSD service type, USSDItem child
	 * or link child.
	 */
	public boolean hasOnlyHttpCommand() {
		return hasBNumber() && !(hasPhone() || hasUSSD() || hasOfflineUSSD() || hasLink());
	}
	
	public void clearCommandViews() {
		commandViews.clear();
	}
	
	public void addCommandView(MenuItem cmd, View v) {
		commandViews.put(cmd, v);
	}
	
	public View getCommandView(MenuItem cmd) {
		return commandViews.get(cmd);
	}
	
	public CharSequence getCommandUrl() {
		return commandUrl;
	}
}
