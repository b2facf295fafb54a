/*
 * Describes one subscriber status entry with an id, a name, a language id and a misc text;
 * createFromJsonObject fills every field except misc.
 */
package com.evsario.odp.beeline.parus.models;

import org.json.JSONObject;

public class SubscriberStatus {

	private String statusId;
	public String getStatusId()
	{
		return this.statusId;
	}
	public void setStatusId(String value)
	{
		this.statusId = value;
	}
	
	private String statusName;
	public String getStatusName()
	{
		return this.statusName;
	}
	public void setStatusName(String value)
	{
		this.statusName = value;
	}
	
	private String misc;
	public String getMisc()
	{
		return this.misc;
	}
	public void setMisc(String value)
	{
		this.misc = value;
	}
	
	private int langId;
	public int getLangId()
	{
		return this.langId;
	}
	public void setLangId(int value)
	{
		this.langId = value;
	}
	public SubscriberStatus()
	{
	}
	
	/**
	 * The JSON key name feeds statusName, and each key is read only when present and non-null. Any
	 * exception discards the object, so null is returned.
	 */
	public static SubscriberStatus createFromJsonObject(JSONObject object)
	{
		SubscriberStatus item = new SubscriberStatus();
		try
		{
			if(object.isNull("statusId") == false)
			{
				item.setStatusId(object.getString("statusId"));
			}
			if(object.isNull("langId") == false)
			{
				item.setLangId(object.getInt("langId"));
			}
			if(object.isNull("name") == false)
			{
				item.setStatusName(object.getString("name"));
			}
						
		}
		catch(Exception ex)
		{
			item = null;
		}
		return  item;
	}
}
