/*
 * Reads a callback element from XML into three strings: a request id, a wait time and a text. The
 * constructor scans events from the parser's current position and stores the result of
 * ParseUtils.simpleElement for each matching child tag, ignoring other tags. It stops at the
 * closing callback tag, compared ignoring case, or at document end.
 */
package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequestCallback {

	public static final String XML_TAG = "callback";

	/**
	 * Each field stays null when its child element is absent; a repeated element keeps the last
	 * value.
	 */
	private String requestId, waitTime, text;

	public RequestCallback(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
		    	break;
		    	
		    case XmlPullParser.START_TAG:
		    	if ("requestId".equalsIgnoreCase(parser.getName())) {
		    		requestId = ParseUtils.simpleElement(parser);
		    	}
		    	else if ("waitTime".equalsIgnoreCase(parser.getName())) {
		    		waitTime = ParseUtils.simpleElement(parser);
		    	}
		    	else if ("text".equalsIgnoreCase(parser.getName())) {
		    		text = ParseUtils.simpleElement(parser);
		    	}
			    break;
		    }
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	public String getRequestId() {
		return requestId;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public String getText() {
		return text;
	}

}
