/*
 * Model of a language entry read from JSON with PascalCase keys such as Id and IsoCode, unlike the
 * camelCase keys of the other models. createFromJsonObject reads every key with a throwing getter
 * and swallows the failure, returning a partly filled object.
 */
package com.evsario.odp.beeline.parus.models;

import org.json.JSONObject;

public class Language {
    private int _id; 
    
    public int getId(){
        return _id;
    }
    
    public void setId(int value){
        _id = value;
    }
    
    private String _name;
    
    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    private String _short_name;
    
    public String getShortBame(){
        return _short_name;
    }
    
    public void setShortName(String name){
        _short_name = name;
    }

    private String _iso_code;
    
    public void setIsoCode(String value){
        _iso_code = value;
    }
    
    public String getIsoCode(){
        return _iso_code;
    }

    private boolean _is_gui_used;
    
    public boolean getIsGuiUsed(){
        return _is_gui_used;
    }
    
    public void setIsGuiUsed(boolean value){
        _is_gui_used = value;
    }
    
    private boolean _is_rep_used;
    
    public boolean getIsRepUsed(){
        return _is_rep_used;
    }
    
    public void setIsRepUsed(boolean value){
        _is_rep_used = value;
    }
    
    private boolean _is_subs_used;
    
    public boolean getIsSubsUsed(){
        return _is_subs_used;
    }
    
    public void setIsSubsUsed(boolean value){
        _is_subs_used = value;
    }
    
    /**
     * Never returns null, since the object is made before any read. Example: with IsoCode missing,
     * id, name and short name are set, the ISO code stays null and the three flags stay false; a
     * null jsonObject gives an all-default object.
     */
    public static Language createFromJsonObject(JSONObject jsonObject){
        
        Language lang = null;
        
        try {
            lang = new Language();
            lang.setId(jsonObject.getInt("Id"));
            lang.setName(jsonObject.getString("Name"));
            lang.setShortName(jsonObject.getString("ShortName"));
            lang.setIsoCode(jsonObject.getString("IsoCode"));
            lang.setIsGuiUsed(jsonObject.getBoolean("IsGuiUsed"));
            lang.setIsRepUsed(jsonObject.getBoolean("IsRepUsed"));
            lang.setIsSubsUsed(jsonObject.getBoolean("IsSubsUsed"));
        } catch(Exception e){
            
        } 
        
        return lang;
        
    }

}
