/*
 * Holds an error code and message read from the code and text attributes of an error element. It
 * can be built from a DOM document, from a DOM element, or from a pull parser positioned in the
 * stream. The integer constants name the codes that callers compare against, such as LOGIN_FAILED
 * in ManageServiceTask. hasError lets a caller test for an error element before building one.
 */
package com.evsario.odp.cabinet;

import com.evsario.utils.Util;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Error {
	
	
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

	public static final int EMAIL_EMPTY = 15;
	public static final int INVALID_EMAIL_ = 17;

	public static final int NAPI_INVALID_REGISTER_EMAIL = 20;
	
	public static final int CONNECTION_ERROR = 1000;
	public static final int SERVICE_UNAVAILABLE = 1001;
	
	
	public static final int UNKNOWN_ERROR = 99;
	
	public final static String XML_TAG = "error";
	
	private String message = "";
	
	/**
	 * Stays 0, equal to NO_ERROR, when the document constructor finds no error element or the
	 * parser constructor sees no code attribute.
	 */
	private int code = 0;
	
	public Error(Document doc) {
		
		Element root = doc.getDocumentElement();
		NodeList nl = root.getElementsByTagName(XML_TAG);
		// Only the first error element found anywhere under the root is read; later ones are
		// ignored.
		if (nl.getLength()!= 0) {
			Element e = (Element)nl.item(0);
			String code = e.getAttribute("code");
			code = Integer.toString(Util.parseInt(code));
			this.code = Integer.valueOf(code);
			message = e.getAttribute("text");
		}
	}
	
	public Error(Element e) {
		// Unlike the document constructor, the raw attribute goes straight to Integer.valueOf, so
		// an empty or non-numeric code throws NumberFormatException out of this constructor.
		code = Integer.valueOf(e.getAttribute("code"));
		message = e.getAttribute("text");
	}
	
	public Error(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		
		// Reads code and text from every start tag until the matching error end tag or the end of
		// the document, so a nested tag with the same attribute names overwrites earlier values. A
		// code that fails to parse becomes UNKNOWN_ERROR (99).
		do {
			if (event == XmlPullParser.START_TAG) {

				for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);

					if ("code".equalsIgnoreCase(name)) {
						try {
							code = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							code = UNKNOWN_ERROR;
						}
					} else if ("text".equalsIgnoreCase(name)) {
						message = value;
					}
				}
			}
			event = parser.next();
		} while (!(event == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName())) && event != XmlPullParser.END_DOCUMENT);
		
	}
	
	/**
	 * Searches all descendants of e, not only its direct children.
	 */
	public static boolean hasError(Element e) {
		return e.getElementsByTagName(XML_TAG).getLength() > 0;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
