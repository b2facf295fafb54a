/*
 * Content card whose XML tag is "video", with no fields of its own.
 */
package com.evsario.odp.entertainment;

public class Video extends ContentCard {
	public static final String XML_TAG = "video";

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}

	
}
