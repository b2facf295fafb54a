/*
 * Music content card that, besides the common card fields, captures the text of a "sample" child
 * element, matched case-insensitively, and resolves it to a full URL.
 */
package com.evsario.odp.entertainment;

import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Music extends ContentCard {
	public static final String XML_TAG = "MUSIC";
	private final static String XML_TAG_SAMPLE = "sample";
	private String sample;

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}
	@Override
	protected void parseTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.parseTag(xpp);
		if (xpp.getEventType() == XmlPullParser.START_TAG && XML_TAG_SAMPLE.equalsIgnoreCase(xpp.getName())) {
			sample = ParseUtils.simpleElementNullIsEmpty(xpp);
		}
	}
	
	public String getSampleUrl() {
		// Absolute http or https values are returned as is; anything else is treated as relative
		// to the base entertainment URL. sample is dereferenced, so it must have been parsed
		// first.
		return (sample.startsWith("http://") || sample.startsWith("https://")) ? sample : ODPApplication.getInstance().getBaseEntertainmentUrl() + sample;
	}
	
	public String getSample() {
		return sample;
	}
	
	public boolean hasSample() {
		return !TextUtils.isEmpty(sample);
	}

}
