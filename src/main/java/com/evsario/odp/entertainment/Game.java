/*
 * Content card whose XML tag is "game", with no fields of its own.
 */
package com.evsario.odp.entertainment;

public class Game extends ContentCard {
	public static final String XML_TAG = "game";
	
	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}

}
