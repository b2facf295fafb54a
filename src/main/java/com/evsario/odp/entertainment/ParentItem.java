/*
 * BaseItem whose XML tag is "PARENT", adding nothing to the base behaviour.
 */
package com.evsario.odp.entertainment;

public class ParentItem extends BaseItem {
	public static final String XML_TAG = "PARENT";

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}
	
}
