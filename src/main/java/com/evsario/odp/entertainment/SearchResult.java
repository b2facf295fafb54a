/*
 * Category parsed from a "search" element that also keeps its query attribute, matched
 * case-insensitively after the base attributes are handled.
 */
package com.evsario.odp.entertainment;

public class SearchResult extends Category {
	private static final String XML_ATTR_QUERY = "query";
	public static final String XML_TAG = "search";
	private String query;
	
	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}

	@Override
	protected void parseAttribute(String name, String value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_QUERY.equalsIgnoreCase(name))
			query = value;
	}
	
	public String getQueryString() {
		return query;
	}
	

}
