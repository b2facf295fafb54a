/*
 * Holds one translated text entry, identified by language, application and translation key,
 * decoded from JSON.
 */
package com.evsario.odp.beeline.parus.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation {
	
	private int _id;
	public int getId()
	{
		return _id;
	}
	public void setId(int value)
	{
		this._id=value;
	}
	
	private int _lang_id;
	public int getLangId()
	{
		return _lang_id;
	}
	public void setLangId(int value)
	{
		_lang_id=value;
	}
	
	private String _translation_key;
	public String getTranslationKey()
	{
		return _translation_key;
	}
	public void setTranslationKey(String value)
	{
		_translation_key=value;
	}
	
	private String _translation_value;
	public String getTranslationValue()
	{
		return _translation_value;
	}
	public void setTranslationValue(String value)
	{
		_translation_value=value;
	}
	
	private int _appId;
	public int getApplicationID()
	{
		return _appId;
	}
	public void setApplicationID(int value)
	{
		_appId=value;
	}
	
	/**
	 * All five keys are required and read under capitalised names. A missing key or wrong type
	 * raises JSONException, which is printed and turns the result into null. Other exceptions,
	 * such as the one a null argument causes, are not caught and reach the caller.
	 */
	public static Translation createFromJsonObject(JSONObject object)
    {
    	Translation newItem = new Translation();
    	try 
    	{    		
    		newItem.setApplicationID(object.getInt("ApplicationID"));    		
			newItem.setId(object.getInt("Id"));
			newItem.setLangId(object.getInt("LangId"));
			newItem.setTranslationKey(object.getString("TranslationKey"));
			newItem.setTranslationValue(object.getString("TranslationValue"));													    		    	
    	} 
    	catch(JSONException ex)
    	{
    		ex.printStackTrace();
    		newItem = null;
    	}
    	return newItem;
    }

}
