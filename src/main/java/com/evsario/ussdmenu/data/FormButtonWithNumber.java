/*
 * Describes a form element with a digit entry field and a send button. Parsing takes every setting
 * from the attributes of the current start tag: the email address and subject for the answer, the
 * field's placeholder, preset text and maximum digits, the link text and the collapsed value.
 * Getters expose the values, getIntent returns null, and toLog lists all of them for logging.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Элемент формы: поле ввода цифр с кнопкой отправки ответа на форму
 */
public class FormButtonWithNumber extends MenuItem
{
    // максимальное допустимое количество цифр в поле ввода
    private int maxDigits;                            
    // текст-плейсхолдер для поля ввода цифровых данных     
    private String placeholder;                
    // текст, который следует предустановить в поле ввода      
    private String defaultTxt;  
    // текст-описание формы ввода данных 
    private String description;                
    // email на который нажно отправить ответ на форму
    private String emailAddress;                
    // зачение поля email темы отправки ответа на форму
    private String emailSubject;                
    // название кнопки отправки ответа на форму
    private String buttonTitle;                
    // текст ссылки
    private String linkText;
    /**
     * Integer from the collapsed attribute; 0 when the attribute is missing or not a number.
     */
    private int collapsed;                     
    // название  формы отправки ответа
    private String title;       
    
    //******************************************************************************************************
    public static final String XML_TAG = "formButtonWithNumberField";
        
    private static final String XML_ATTR_TITLE = "title";   
    private static final String XML_ATTR_DESCRIPTION = "description";
    /**
     * Here the preset text comes from an attribute named "default", while FormCheckBox reads
     * "defaultTxt".
     */
    private static final String XML_ATTR_DEFAULT_TXT = "default";
    private static final String XML_ATTR_PLACE_HOLDER = "placeholder";
    private static final String XML_ATTR_EMAIL_ADDRESS = "emailAddress";
    private static final String XML_ATTR_EMAIL_SUBJECT = "emailSubject";
    private static final String XML_ATTR_BUTTON_TITLE = "buttonTitle";
    private static final String XML_ATTR_LINK_TEXT = "linkText";
    private static final String XML_ATTR_MAX_DIGITS = "maxDigits";
    private static final String XML_ATTR_COLLAPSED = "collapsed";
    //******************************************************************************************************

    public FormButtonWithNumber(XmlPullParser parser) throws XmlPullParserException, IOException {
        super();
        parse(parser);
    }

    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        int count = parser.getAttributeCount();
        // Names match ignoring case; each attribute sets at most one field, and unknown ones are
        // skipped.
        for (int i = 0; i < count; i++)
        {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if (XML_ATTR_TITLE.equalsIgnoreCase(name))
                title = value;
            else if (XML_ATTR_DESCRIPTION.equalsIgnoreCase(name))
                description = value;
            else if (XML_ATTR_PLACE_HOLDER.equalsIgnoreCase(name))
                placeholder = value;        
            else if (XML_ATTR_DEFAULT_TXT.equalsIgnoreCase(name))
                defaultTxt = value;                        
            else if (XML_ATTR_EMAIL_ADDRESS.equalsIgnoreCase(name))
                emailAddress = value;                        
            else if (XML_ATTR_EMAIL_SUBJECT.equalsIgnoreCase(name))
                emailSubject = value;
            else if (XML_ATTR_BUTTON_TITLE.equalsIgnoreCase(name))
                buttonTitle  = value;                        
            else if (XML_ATTR_LINK_TEXT.equalsIgnoreCase(name))
                linkText     = value;                   
            else if (XML_ATTR_MAX_DIGITS.equalsIgnoreCase(name))
            {
                // A non-numeric value such as "ten" is ignored and maxDigits stays 0, the same
                // result as a missing attribute.
                try 
                {
                    maxDigits  = Integer.parseInt(value);
                } catch (Exception e) { }
            }
            else if (XML_ATTR_COLLAPSED.equalsIgnoreCase(name))
            {
                try 
                {
                    collapsed  = Integer.parseInt(value);
                } catch (Exception e) { }
            }
        }
        
            // Moves the parser one event past this element's start tag, and the caller's loop
            // continues from there.
            parser.next();
        return this;
    }
    
    /**
     * Returns 0 when the attribute was absent or invalid, so callers cannot tell that apart from
     * an explicit 0.
     */
    public int getMaxDigits()
    {
        return maxDigits;
    }
            
    @Override
    public int getCollapsed()
    {
        return collapsed;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getDescription()
    {
    	return description;
    }    
    
    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getEmailSubject()
    {
        return emailSubject;
    }

    public String getButtonTitle()
    {
        return buttonTitle;
    }

    public String getLinkText()
    {
        return linkText;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }

    public String getDefaultTxt()
    {
        return defaultTxt;
    }

    @Override
    public Intent getIntent(Context context)
    {
	return null;
    }    
    
    public String toLog()
    {
        // Lists all ten fields, and unset ones show as "null".
        String s0 =  "\ntitle: " + title;
        String s1 =  "\ndescription: " + description;
        String s2 =  "\nplaceholder: " + placeholder;
        String s3 =  "\ndefaultTxt: " + defaultTxt;
        String s4 =  "\nmaxDigits: " + maxDigits;
        String s5 =  "\nemailAddress: " + emailAddress;
        String s6 =  "\nemailSubject: " + emailSubject;
        String s7 =  "\nbuttonTitle: " + buttonTitle;
        String s8 =  "\nlinkText: " + linkText;
        String s9 =  "\ncollapsed: " + collapsed;
        return "\n#FormButton................." + s0 + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + "\n......................................"; 
    }
}
