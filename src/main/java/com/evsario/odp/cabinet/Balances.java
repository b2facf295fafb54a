/*
 * Gathers balance elements up to the closing balances tag into this list in document order.
 * getCore then picks the first one whose code carries the CORE prefix.
 */
package com.evsario.odp.cabinet;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Balances extends ArrayList<Balance> {
	public static final String XML_TAG = "balances";
	private static final long serialVersionUID = 402716598831326201L;
	
	public Balances(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG && 
				Balance.XML_TAG.equalsIgnoreCase(xpp.getName())) {
				add(new Balance(xpp));
			}
			
			eventType = xpp.next();
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
	
	/**
	 * Scans in list order and returns the first balance whose code is non-empty and accepted by
	 * isCore. It returns null when none matches, including on an empty list.
	 */
	public Balance getCore() {
		for (Balance balance : this) {
			if (!TextUtils.isEmpty(balance.getCode()) && 
					balance.isCore()) {
				return balance;
			}
		}
		return null;
	}
}
