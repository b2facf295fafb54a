/*
 * Describes a form button that sends the form answer by email. Its constructor reads the title,
 * email address and subject, button label and collapsed value from the attributes of the current
 * start tag. Getters expose the values, getIntent returns null, and toLog builds a multi-line dump
 * for logging.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Элемент формы: кнопка отправки ответа на форму по email
 */
public class FormButton extends MenuItem
{
    // название кнопки отправки ответа на форму
    private String buttonTitle;
    // email на который нажно отправить ответ на форму
    private String emailAddress;
    // зачение поля email темы отправки ответа на форму
    private String emailSubject;
    /**
     * Integer from the collapsed attribute; it stays 0 when the attribute is absent or not a
     * number, for example "yes".
     */
    private int collapsed;        
    // название  формы отправки ответа
    private String title;       
    
    //******************************************************************************************************
    public static final String XML_TAG = "formButton";
    
    private static final String XML_ATTR_TITLE = "title";   
    private static final String XML_ATTR_EMAIL_ADDRESS = "emailAddress";
    private static final String XML_ATTR_EMAIL_SUBJECT = "emailSubject";
    private static final String XML_ATTR_BUTTON_TITLE = "buttonTitle";
    private static final String XML_ATTR_COLLAPSED = "collapsed";
    //******************************************************************************************************

    public FormButton(XmlPullParser parser) throws XmlPullParserException, IOException {
        super();
        parse(parser);
    }

    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Attribute names are compared ignoring case and unknown attributes are skipped; a
        // repeated attribute keeps its last value.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if (XML_ATTR_TITLE.equalsIgnoreCase(name))
                title = value;
            else if (XML_ATTR_EMAIL_ADDRESS.equalsIgnoreCase(name))
                emailAddress = value;                        
            else if (XML_ATTR_EMAIL_SUBJECT.equalsIgnoreCase(name))
                emailSubject = value;
            else if (XML_ATTR_BUTTON_TITLE.equalsIgnoreCase(name))
                buttonTitle  = value;                        
            else if (XML_ATTR_COLLAPSED.equalsIgnoreCase(name))
            {
                try 
                {
                    collapsed  = Integer.parseInt(value);
                } catch (Exception e) { }
            }
        }
        
            // Advances one event past the start tag after reading its attributes; child elements
            // are not read here.
            parser.next();
        return this;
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
    
    @Override
    public Intent getIntent(Context context)
    {
	return null;
    }    

    public String toLog()
    {
        // Fields that were never set print as "null".
        String s0 =  "\ntitle: " + title;
        String s1 =  "\nemailAddress: " + emailAddress;
        String s2 =  "\nemailSubject: " + emailSubject;
        String s3 =  "\nbuttonTitle: " + buttonTitle;
        String s4 =  "\ncollapsed: " + collapsed;
        return "\n#FormButton................." + s0 + s1 + s2 + s3 + s4 + "\n......................................"; 
    }
}
