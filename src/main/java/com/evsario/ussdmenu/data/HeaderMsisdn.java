/*
 * Holds one MSISDN string that starts empty. parse replaces it with what the parser helper reads
 * for the current element, and setHeaderMSISDN can set it directly.
 */
package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HeaderMsisdn
{
	public static final String	XML_TAG			= "heMSISDN";
	private String				headerMSISDN	= "";

	public HeaderMsisdn parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		headerMSISDN = ParseUtils.simpleElementNullIsEmpty(parser);
		return this;
	}

	public String getHeaderMSISDN()
	{
		return headerMSISDN;
	}

	public void setHeaderMSISDN(String headerMSISDN)
	{
		this.headerMSISDN = headerMSISDN;
	}

}
