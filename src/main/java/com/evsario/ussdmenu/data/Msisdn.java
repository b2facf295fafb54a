package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subscriber number given as the text of the msisdn element.
 */
public class Msisdn
{
	public static final String	XML_TAG	= "msisdn";
	private String				msisdn	= "";

	public Msisdn parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		msisdn = ParseUtils.simpleElementNullIsEmpty(parser);
		return this;
	}

}
