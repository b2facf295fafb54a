/*
 * Reads a settings reply rooted at an odp element. An error element becomes an Error, and six
 * simple text elements fill public string fields. Each field stays null when its element is
 * absent, and isSuccess reports whether the reply carried no error or an error with code 0.
 */
package com.evsario.odp.cabinet;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsData
{
	public static final String XML_TAG = "odp";

	public static final String XML_TAG_DELAY = "Delay";
	public static final String XML_TAG_LICENSE = "license";
	public static final String XML_TAG_LICENSE_DET = "license_det";
	public static final String XML_TAG_HELP_SUBJECTS_EMAIL = "helpSubjectsEmail";
	public static final String XML_TAG_APP_SHARE_TEXT = "AppShareText";
	public static final String XML_TAG_APP_SHARE_URL = "AppShareUrl";
	
	public Error error;
	
	public String delay;
	public String license;
	public String licenseDet;
	public String helpSubjectsEmail;
	public String appShareText;
	public String appShareUrl;
	
	public SettingsData(XmlPullParser xpp)throws XmlPullParserException, IOException
	{
		int eventType = xpp.getEventType();

		do
		{		
			if(eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				// Start tags are matched ignoring case, so "delay" and "Delay" both fill delay; a
				// repeated element overwrites the earlier value.
				if("error".equalsIgnoreCase(name)) 				error = new Error(xpp);
				else if(XML_TAG_DELAY.equalsIgnoreCase(name)) 			delay = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_LICENSE.equalsIgnoreCase(name)) 		license = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_LICENSE_DET.equalsIgnoreCase(name))		licenseDet = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_HELP_SUBJECTS_EMAIL.equalsIgnoreCase(name))	helpSubjectsEmail = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_APP_SHARE_TEXT.equalsIgnoreCase(name))	appShareText = ParseUtils.simpleElementNullIsEmpty(xpp);
				else if(XML_TAG_APP_SHARE_URL.equalsIgnoreCase(name))	appShareUrl = ParseUtils.simpleElementNullIsEmpty(xpp);
			}
			// The loop ends only on a closing tag spelled exactly "odp", since this check is
			// case-sensitive unlike the start-tag checks, or at end of document.
			eventType = xpp.next();
	
		}while ((!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(xpp.getName()))) &&
				  eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * No error element, or one whose code is 0, counts as success; a parsed code of 5 gives false.
	 */
	public boolean isSuccess()
	{
		return error == null || error.getCode() == 0;
	}
}
