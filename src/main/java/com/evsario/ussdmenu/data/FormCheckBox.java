/*
 * Describes a form element that combines a digit entry field with a checkbox. Parsing reads the
 * title, description, placeholder, preset text, maximum digits, collapsed value and the checkbox's
 * initial state from the current start tag's attributes. Getters expose them, getIntent returns
 * null, and toLog lists them for logging.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Элемент формы: поле ввода цифр с чекбоксом
 */
public class FormCheckBox extends MenuItem 
{
    // чекбокс включен или выключен по умолчанию
    private boolean defaultCbx;
    // текст-плейсхолдер для поля ввода цифровых данных
    private String placeholder;                
    // текст, который следует предустановить в поле ввода          
    private String defaultTxt;        
    // текст-описание формы ввода данных 
    private String description;                
    /**
     * Integer from the collapsed attribute; 0 when the attribute is absent or not an integer.
     */
    private int collapsed;
    // название формы отправки ответа
    private String title;
    // максимальное допустимое количество цифр в поле ввода
    private int maxDigits;
            
    // ******************************************************************************************************        
    public static final String XML_TAG = "formNumberFieldChecked";

    private static final String XML_ATTR_TITLE = "title";
    private static final String XML_ATTR_DESCRIPTION = "description";
    private static final String XML_ATTR_DEFAULT_TXT= "defaultTxt";
    private static final String XML_ATTR_PLACE_HOLDER = "placeholder";
    private static final String XML_ATTR_DEFAULT_CBX = "defaultCbx";        
    private static final String XML_ATTR_MAX_DIGITS = "maxDigits";
    private static final String XML_ATTR_COLLAPSED = "collapsed";
    // ******************************************************************************************************
    
    public FormCheckBox(XmlPullParser parser) throws XmlPullParserException, IOException 
    {
        super();
        parse(parser);
    }

    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if (XML_ATTR_TITLE.equalsIgnoreCase(name))
                title = value;
            else if (XML_ATTR_DESCRIPTION.equalsIgnoreCase(name))
                description = value;
            else if (XML_ATTR_DEFAULT_CBX.equalsIgnoreCase(name))
            {
                try 
                {
                    // Only the integer 1 turns the box on: "1" gives true, "0" or "2" give false.
                    // A non-number such as "true" fails to parse and leaves the default false.
                    defaultCbx = Integer.parseInt(value) == 1 ? true : false;
                } catch (Exception e) { }
            }                        
            else if (XML_ATTR_PLACE_HOLDER.equalsIgnoreCase(name))
                placeholder = value;        
            else if (XML_ATTR_DEFAULT_TXT.equalsIgnoreCase(name))
                defaultTxt = value;                        
            else if (XML_ATTR_MAX_DIGITS.equalsIgnoreCase(name))
            {
                try 
                {
                    // Non-numeric text leaves maxDigits at 0.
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

            // Steps once past the start tag, so nested content is not read here.
            parser.next();
        return this;
    }

    /**
     * False unless the attribute parsed as exactly 1.
     */
    public boolean getDefaultCbx()
    {
        return defaultCbx;
    }
    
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
        String s0 =  "\ntitle: " + title;
        String s1 =  "\ndescription: " + description;
        String s2 =  "\ndefaultCbx: " + defaultCbx;
        String s3 =  "\nplaceholder: " + placeholder;
        String s4 =  "\ndefaultTxt: " + defaultTxt;
        String s5 =  "\nmaxDigits: " + maxDigits;
        String s6 =  "\ncollapsed: " + collapsed;
        return "\n#FormCheckBox................." + s0 + s1 + s2 + s3 + s4 + s5 + s6 + "\n......................................"; 
    }
}
