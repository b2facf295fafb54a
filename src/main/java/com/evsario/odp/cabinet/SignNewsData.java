/*
 * Reads the reply to a news-subscription request rooted at an odp element: an optional error plus
 * the email and startDate text elements, each left null when absent. isSuccess follows the same
 * rule as the other cabinet replies.
 */
package com.evsario.odp.cabinet;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignNewsData
{
	public static final String XML_TAG = "odp";

	public static final String XML_TAG_EMAIL = "email";
	public static final String XML_TAG_STARTDATE = "startDate";
	
	public Error error;
	
	public String email;
	public String startDate;
	
	public SignNewsData(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		int eventType = xpp.getEventType();

		do
		{		
			if(eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				if("error".equalsIgnoreCase(name))
					error = new Error(xpp);
				else if(XML_TAG_EMAIL.equalsIgnoreCase(name)) 							
					email = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_STARTDATE.equalsIgnoreCase(name)) 		
					startDate = ParseUtils.simpleElementNullIsEmpty(xpp);
			}
			
			// Stops on a closing tag spelled exactly "odp" (case-sensitive) or at end of document.
			eventType = xpp.next();
	
		}while ((!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(xpp.getName()))) &&
				  eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * True when no error was parsed or its code is 0.
	 */
	public boolean isSuccess()
	{
		return error == null || error.getCode() == 0;
	}
}
