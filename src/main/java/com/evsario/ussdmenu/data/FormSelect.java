/*
 * Parses a form selection list. After the parent's parsing it walks parser events and adds a
 * FormSelectRow for each row start tag, until it reaches the closing formSelect tag or the end of
 * the document.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Элемент формы, содержащий набор вариантов выбора
 */
public class FormSelect extends ParentItem
{
    public static final String XML_TAG = "formSelect";

    @Override
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        super.parse(parser);

        // Scanning starts from whatever event super.parse left current. Row tags match ignoring
        // case, but the closing formSelect tag must match exactly, and the loop ends with the
        // parser on that end tag.
        int eventType = parser.getEventType();

        do
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = parser.getName();

                if("row".equalsIgnoreCase(tag))
                    add(new FormSelectRow().parse(parser));                    
            }
            if ((eventType == XmlPullParser.END_TAG) && XML_TAG.equals(parser.getName()))
                break;

            eventType = parser.next();
        }while((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName())) && (eventType != XmlPullParser.END_DOCUMENT));

        return this;
    }

    @Override
    public Intent getIntent(Context context)
    {
	return null;
    }    
}
