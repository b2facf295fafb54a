/*
 * Generic content card whose XML tag is "item", with no extra fields.
 */
package com.evsario.odp.entertainment;

public class Other extends ContentCard {
	public static final String XML_TAG = "item";

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}

	
}
