/*
 * Builds one service entry from a service XML element: the opening tag's attributes fill the
 * identifiers, title, USSD code, price and expiration, and nested enabled, state and details
 * elements fill the remaining fields. The constructor expects the parser to sit on that element's
 * start tag and reads forward until its closing tag, after which the object is only read through
 * getters. Services creates these objects, and the type and on state decide which one counts as
 * the active tariff.
 */
package com.evsario.odp.cabinet;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Service
{
	/**
	 * Codes taken from the type attribute; TYPE_TARIFF is the only one isTP checks, and
	 * Services.getTP searches for it.
	 */
	public static final int TYPE_SERVICE = 0;
	public static final int TYPE_SERVICE_EDITABLE = 1;
	public static final int TYPE_TARIFF = 2;
	public static final int TYPE_USSD = 3;

	public static final String XML_TAG = "service";

	private static final String ATTR_TITLE = "title";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_SOC = "soc";
	private static final String ATTR_BNON = "bnon";
	private static final String ATTR_BNOFF = "bnoff";
	private static final String ENABLED = "enabled";
	private static final String STATE = "state";
	private static final String DETAILS = "details";
	private static final String ATTR_USSD = "ussd";
	private static final String ATTR_EXPIRATION = "expiration";
	private static final String PRICE = "price";
	private static final String FULL_PRICE = "fullPrice";
	
	private int type;
	private String soc;
	private String bnon;
	private String bnoff;
	private String title;
	private String ussd;
	/**
	 * True only when the enabled element's text equals "ON" in any letter case; any other text, or
	 * no such element, leaves it false.
	 */
	private boolean enabled;
	private String details;
	/**
	 * Set like enabled, from the state element, and read back through isOn when Services and
	 * SubscriberData pick or order services.
	 */
	private boolean state;
	private String expiration;
	private String price;
	private String fullPrice;
	
	/**
	 * Start-tag names are matched ignoring case, so a "Service" or "ENABLED" tag is handled the
	 * same as the lowercase form.
	 */
	public Service(XmlPullParser xpp)throws XmlPullParserException, IOException
	{
		int eventType = xpp.getEventType();

		do
		{		
			if(eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				if(XML_TAG.equalsIgnoreCase(name))
				{
					int n = xpp.getAttributeCount();
					for (int i = 0; i < n; i++)
					{
						String attr = xpp.getAttributeName(i);
						String value = xpp.getAttributeValue(i);
						
						// The try statement is the entire body of this if, so the else-if chain
						// below still hangs off it; a value such as "x" falls back to
						// TYPE_SERVICE, and a missing attribute leaves the default 0, which is the
						// same code.
						if(ATTR_TYPE.equalsIgnoreCase(attr))
						try
						{
							type = Integer.parseInt(value);
						}
						catch (NumberFormatException e)
						{
							type = TYPE_SERVICE;
						}
						else if(ATTR_SOC.equalsIgnoreCase(attr)) soc = value;
						else if(ATTR_BNON.equalsIgnoreCase(attr)) bnon = value;
						else if(ATTR_BNOFF.equalsIgnoreCase(attr)) bnoff = value;
						else if(ATTR_TITLE.equalsIgnoreCase(attr)) title = value;
						else if(ATTR_USSD.equalsIgnoreCase(attr)) ussd = value;
						else if(ATTR_EXPIRATION.equalsIgnoreCase(attr)) expiration = value;
						else if(PRICE.equalsIgnoreCase(attr)) price = value;
						else if(FULL_PRICE.equalsIgnoreCase(attr)) fullPrice = value;
					}
				}
				else if(ENABLED.equalsIgnoreCase(name))
					enabled = "ON".equalsIgnoreCase(ParseUtils.simpleElementNullIsEmpty(xpp));
				else if(STATE.equalsIgnoreCase(name))
					state = "ON".equalsIgnoreCase(ParseUtils.simpleElementNullIsEmpty(xpp));
				else if(DETAILS.equalsIgnoreCase(name))
					details = ParseUtils.simpleElementNullIsEmpty(xpp);
			}
			
			// The loop stops on the closing service tag in any case, or at end of document,
			// leaving the parser on that closing tag so the caller's own next() moves past it.
			eventType = xpp.next();
		}while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(xpp.getName())) &&
				  eventType != XmlPullParser.END_DOCUMENT);
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isTP()
	{
		return type == TYPE_TARIFF;
	}
	
	public String getSOC()
	{
		return soc;
	}
	
	public String getBNOn()
	{
		return bnon;
	}
	
	public String getBNOff()
	{
		return bnoff;
	}

	public String getTitle()
	{
		return title;
	}
	
	public String getUSSD()
	{
		return ussd;
	}

	public boolean isEnabled() 
	{
		return enabled;
	}

	public boolean isOn() 
	{
		return state;
	}

	public String getDetails()
	{
		return details;
	}
	
	public String getExpiration()
	{
		return expiration;
	}
	
	public String getPrice()
	{
		return price;
	}
	
	public String getFullPrice()
	{
		return fullPrice;
	}
	
	/**
	 * Covers neither enabled nor details; null string fields print as "null" through
	 * concatenation.
	 */
	public String toLog()
	{
		return "Service: " + "title: " + title + "; state: " + state + "; soc: " + soc + "; type: " + type + "; bnon: " + bnon
				+ "; bnoff: " + bnoff + "; ussd: " + ussd + "; price: " + price + "; fullPrice: " + fullPrice 
				+ "; expiration: " + expiration;
	}
}
