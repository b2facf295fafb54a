/*
 * Lenient converters from strings to values. Each parse method swallows bad input and returns a
 * fallback (0, false, null or a sentinel date) instead of throwing. The XML helpers read the text
 * of a simple element from a pull parser. The date helpers share static SimpleDateFormat instances
 * for a US-style format and for dd.MM.yyyy.
 */
package com.evsario.utils;

import android.util.Log;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ParseUtils
{
	/**
	 * Fallback returned by parseDate; it holds the time at which the class was first loaded.
	 */
	public final static Date DateMinValue;
	static
	{
		DateMinValue = new Date();
	}
				
	public static String NAValue = "N/A";
	public static String EMPTY = "";
	
	public static Date parseDate(String value)
	{
		// Expects yyyy-MM-dd, optionally followed from index 11 by HH:mm:ss. A string shorter than
		// 10 characters, or of 12 to 18 characters, throws and yields DateMinValue, and a
		// non-numeric field becomes 0. Fields that are not set keep the current time's values, for
		// example milliseconds, and the time of day when only a date is given.
		Date res = DateMinValue;
		try
		{
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, parseInteger(value.substring(0, 4)));
			// Calendar months are zero-based, so "03" becomes 2.
			c.set(Calendar.MONTH, parseInteger(value.substring(5, 7)) - 1);
			c.set(Calendar.DAY_OF_MONTH, parseInteger(value.substring(8, 10)));

			if (value.length() > 11)
			{
				c.set(Calendar.HOUR_OF_DAY, parseInteger(value.substring(11, 13)));
				c.set(Calendar.MINUTE, parseInteger(value.substring(14, 16)));
				c.set(Calendar.SECOND, parseInteger(value.substring(17, 19)));
			}
			res = c.getTime();
		}
		catch (Exception e)
		{			
		}
		return res;
	}
	
	public static Date DateFromYMD(int year, int month, int day)
	{
		// Unlike parseDate, this uses UTC and clears every field first, so the result is midnight
		// UTC with zero milliseconds.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}
	
	public static int parseInteger(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public static long parseLong(String value)
	{
		try
		{
			return Long.parseLong(value);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public static boolean parseBoolean(String value)
	{
		try
		{
			// Only a case-insensitive "true" yields true; a null value throws here and gives
			// false.
			return value.toLowerCase(Locale.ENGLISH).compareTo("true") == 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String simpleElement(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException
	{			
	    String res = NAValue;
	    // Throws unless the parser is on a start tag. Afterwards the parser rests on the end tag
	    // if the element had text, or on whatever event followed the start tag if it was empty.
	    xmlParser.require(XmlPullParser.START_TAG, null, null);	    
	    xmlParser.next();	    
	    if (xmlParser.getEventType() == XmlPullParser.TEXT)
	    {	    
	    	res = xmlParser.getText();	    			
	        if (res == null)
	        	res = NAValue;
	        
	        xmlParser.next();	        	    	    	    
	    }    	    
	    return res;
	}
	
	public static String simpleElementNullIsEmpty(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException
	{			
	    String res = EMPTY;
	    xmlParser.require(XmlPullParser.START_TAG, null, null);	    
	    xmlParser.next();	    
	    if (xmlParser.getEventType() == XmlPullParser.TEXT)
	    {	    
	    	// There is no null check here, unlike simpleElement.
	    	res = xmlParser.getText();	    			
	        xmlParser.next();	        	    	    	    
	    }    	    
	    return res;
	}

	private static SimpleDateFormat usDF = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
	public static Date parseUSdate(String s)
	{
		try {
			return usDF.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static SimpleDateFormat ruDF = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	public static String formatRUDate(Date d)
	{				
		return d != null ? ruDF.format(d) : null;		
	}
		
	private static SimpleDateFormat ruDTF = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault());	
	public static String formatRUDateTime(Date d)
	{				
		return d != null ? ruDTF.format(d) : null;		
	}

	private static SimpleDateFormat ruDateDF = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	public static long parseRUDate(String s)
	{
		long res=0;
		try {
			// Gives epoch milliseconds for midnight in the default time zone, or 0 when parsing
			// fails.
			res = ruDateDF.parse(s).getTime();						
		} catch (Exception e) {
			Log.e("PARSE", Log.getStackTraceString(e));
		}
		return res;
	}		

    public static double parseDouble(String s)
	{
        NumberFormat format = NumberFormat.getInstance(Locale.UK);
        double result=0.0;
		try {
            // Commas become dots before parsing with the UK locale, so "3,5" yields 3.5. parse
            // reads the longest valid prefix, so "1,234.5" becomes "1.234.5" and yields 1.234; a
            // parse failure leaves 0.0.
            result = format.parse(s.replace(',','.')).doubleValue();
		} catch (ParseException e) {}
                return result;
	}
}
