/*
 * Describes a text link in a form, holding only a title, a description and a collapsed value read
 * from the attributes of the current start tag. Getters expose them, getIntent returns null, and
 * toLog formats them for logging.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Элемент формы: текстовая ссылка
 */
public class FormLinkText extends MenuItem 
{
    // заголовок
    private String title;        
    // описание
    private String description;
    /**
     * 0 when the collapsed attribute is absent or not a number.
     */
    private int collapsed;    
    
    // ******************************************************************************************************        
    public static final String XML_TAG = "linkText";

    private static final String XML_ATTR_TITLE = "title";
    private static final String XML_ATTR_DESCRIPTION = "description";
    private static final String XML_ATTR_COLLAPSED = "collapsed";
    // ******************************************************************************************************
    
    public FormLinkText(XmlPullParser parser) throws XmlPullParserException, IOException 
    {
        super();
        parse(parser);
    }

    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Matches the three attribute names ignoring case and skips any others.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++)
        {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if (XML_ATTR_TITLE.equalsIgnoreCase(name))
                title = value;
            else if (XML_ATTR_DESCRIPTION.equalsIgnoreCase(name))
                description = value;
            else if (XML_ATTR_COLLAPSED.equalsIgnoreCase(name))
            {
                try 
                {
                    collapsed  = Integer.parseInt(value);
                } catch (Exception e) { }
            }            
        }
        
            // Advances one event past the start tag, so the element's body is not consumed.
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

    @Override
    public String getDescription() {
        return description;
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
        String s2 =  "\ncollapsed: " + collapsed;
        return "\n#FormLinkText................." + s0 + s1 + s2 + "\n......................................"; 
    }        
}
