/*
 * Reads an "error" element's code and text attributes into a code and a message, walking every
 * start tag up to the closing error tag, so a later tag carrying the same attributes overwrites
 * earlier values. Without a code attribute the result stays NO_ERROR with an empty message.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Error {

	public static final String XML_TAG = "error";

	// errors numbers
	public static final int NO_ERROR = 0;
	public static final int INVALID_REGISTRATION_DATA = 1;
	public static final int INVALID_APP_ID = 2;
	public static final int INVALID_LANGUAGE = 3;
	public static final int EMPTY_DATA = 4;
	public static final int INVALID_LOG_PATH = 5;
	public static final int LOGIN_FAILED = 6;
	public static final int INVALID_PLATFORM = 7;
	public static final int OPERATOR_PLATFORM_ERROR = 8;
	public static final int KEY_VERIFICATION_FAILED = 9;
	public static final int UNKNOWN_ERROR = 99;

	// error code and message
	private int code = NO_ERROR;
	/**
	 * Empty, not null, so callers get a string even when no text attribute is present.
	 */
	private String message = "";

	public Error(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType;
		eventType = parser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				final int count = parser.getAttributeCount();
				// проходим по всем атрибутам
				for (int i = 0; i < count; i++) {
					final String attrName = parser.getAttributeName(i);
					final String attrValue = parser.getAttributeValue(i);
					if ("code".equalsIgnoreCase(attrName)) {
						try {
							// A non-numeric or missing value throws NumberFormatException and
							// becomes UNKNOWN_ERROR (99).
							code = Integer.parseInt(attrValue);
						} catch (NumberFormatException e) {
							code = UNKNOWN_ERROR;
						}
					} else if ("text".equalsIgnoreCase(attrName)) {
						message = attrValue;
					}
				}
				break;
			}

			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equalsIgnoreCase(parser.getName()))
				&& eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * @return the error code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the error message
	 */
	public String getMessage() {
		return message;
	}

}
