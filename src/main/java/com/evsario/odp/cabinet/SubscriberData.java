/*
 * Parses the full subscriber reply rooted at an odp element. Each known child tag is handed to its
 * own parser class, and the results are kept in fields. Services are reordered so those that are
 * on come first. The getters hide absent sections by returning null or 0.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubscriberData 
{
	public static final String XML_TAG = "odp";

	public Error error;
	
	private Login login;
	public Password pwd;
	public CTN ctn;
	public Account account;
	public Balances balances;
	public Accumulators accumulators;
	public Services services;
	public com.evsario.odp.cabinet.Offers offers;
	
	public SubscriberData(XmlPullParser xpp)throws XmlPullParserException, IOException
	{
		int eventType = xpp.getEventType();

		do
		{		
			if(eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				// Each branch passes the parser to a nested constructor that reads its whole
				// element; a repeated tag replaces the earlier object.
				if("error".equalsIgnoreCase(name))
					error = new Error(xpp);
				else if("login".equalsIgnoreCase(name))
					login = new Login(xpp);
				else if("password".equalsIgnoreCase(name)) 			
					pwd = new Password(xpp);
				else if("CTN".equalsIgnoreCase(name)) 				
					ctn = new CTN(xpp);
				else if("account".equalsIgnoreCase(name)) 			
					account = new Account(xpp);
				else if("balances".equalsIgnoreCase(name))	
					balances = new Balances(xpp);
				else if("accumulators".equalsIgnoreCase(name))	
					accumulators = new Accumulators(xpp);
				else if(Services.XML_TAG.equalsIgnoreCase(name)) 			
				{
					services = new Services(xpp);
					// Collections.sort is stable, so within the on group and within the off group
					// the document order is kept.
					Collections.sort(services, new Comparator<Service>()
					{

						@Override
						public int compare(Service lhs, Service rhs)
						{
							// Returns -1 when only lhs is on and 1 when only rhs is on; [off A, on
							// B, off C] becomes [B, A, C].
							return rhs.isOn()?  (lhs.isOn() ? 0 : 1) : (lhs.isOn() ? -1 : 0); 
						}
					});
				}
				else if("offers".equalsIgnoreCase(name))	
				{
					offers = new Offers(xpp);
				}
			}
			
			eventType = xpp.next();
	
		}while ((!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(xpp.getName()))) &&
				  eventType != XmlPullParser.END_DOCUMENT);
	}
	
	public boolean isSuccess()
	{
		return error == null || error.getCode() == 0;
	}
	
	public Balance getCoreBalace()
	{
		// Null when no balances element was parsed.
		return balances != null? balances.getCore() : null;
	}
	
	public Service getTP()
	{
		// Null when there is no services element or no tariff that is on.
		return services != null? services.getTP() : null;
	}
	
	public int getErrorCode()
	{
		// Without an error element this reports 0, the same value isSuccess treats as success.
		return error != null? error.getCode()  : 0;
	}
	
	public int getMaxCount()
	{
		// The three login-derived getters return 0 or null when no login element was present.
		return login != null? login.getMaxCount() : 0;
	}
	
	public int getDelay()
	{
		return login != null? login.getDelay() : 0;
	}
	
	public String getMessage()
	{
		return login != null? login.getMessage() : null;
	}

	public Offers getOffers()
	{
		return offers;
	}

	public Account getAccount()
	{
		return account;
	}
}
