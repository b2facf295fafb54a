/*
 * Pairs a setting id with its string value, built from JSON by createFromJsonObject.
 */
package com.evsario.odp.beeline.parus.models;

import org.json.JSONObject;

public class SettingItem {

	private String settingId;
	
	public String getSettingId()
	{
		return settingId;
	}

	public void setSettingId(String id)
	{
		this.settingId = id;
	}
	
	private String settingValue;
	
	public String getSettingValue()
	{
		return settingValue;
	}
	
	public void setSettingValue(String value)
	{
		this.settingValue = value;
	}
	
	public SettingItem()
	{		
	}
	
	
	/**
	 * SettingId is required: if getString throws, the exception is caught and null is returned.
	 * SettingValue is read with optString, so a missing value key does not fail.
	 */
	public static SettingItem createFromJsonObject(JSONObject object)
	{
		SettingItem item = new SettingItem();
		try
		{
			item.setSettingId(object.getString("SettingId"));				
			item.setSettingValue(object.optString("SettingValue"));									
		}
		catch(Exception ex)
		{
			item = null;
		}
		return item;
	} 
}
