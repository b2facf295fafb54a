/*
 * Collects Service objects from a services element, in document order. Each nested service start
 * tag is handed to the Service constructor, which reads up to that service's closing tag before
 * this loop advances again. The list can then yield its active tariff or be reordered by title.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Services extends ArrayList<Service>
{
	private static final long serialVersionUID = -3390373182401497828L;

	public static final String XML_TAG = "services";
	
	public Services(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		int eventType = xpp.getEventType();

		do
		{		
			if(eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				if(Service.XML_TAG.equalsIgnoreCase(name))
				{
					Service s = new Service(xpp);
					add(s);
				}
			}
			eventType = xpp.next();
	
		}while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(xpp.getName())) &&
				  eventType != XmlPullParser.END_DOCUMENT);
	}
	
	/**
	 * Returns the first service in list order that is both a tariff and on, or null when none
	 * matches or the list is empty.
	 */
	public Service getTP()
	{
		for(Service s : this)
		{
			if(s.isTP() && s.isOn()) return s;
		}
		
		return null;
	}

	public void sort() 
	{
		Collections.sort(this, new SortBasedOnTitle());
	}

	public class SortBasedOnTitle implements Comparator
	{
		public int compare(Object object1, Object object2)
		{
			Service service1 = (Service) object1;
			Service service2 = (Service) object2;
			// The comparison ignores case, so "Roaming" and "roaming" compare as equal and keep
			// their relative order under the stable Collections.sort.
			return service1.getTitle().compareToIgnoreCase(service2.getTitle());
		}
	}
}
