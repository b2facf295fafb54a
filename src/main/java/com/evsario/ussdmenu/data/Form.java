/*
 * Parses a form card. Each child element is matched, ignoring case, against the form element tags
 * and turned into the matching item, which is added to this card. Any other tag goes to CardItem's
 * own parsing.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Form extends CardItem
{
    public static final String XML_TAG = "form";
    public static final String XML_ELEMENT_EDATA = "edescription";

    private String formData;

    @Override
    protected void parseElement(String elementTag, XmlPullParser parser) throws IOException, XmlPullParserException
    {
	// The text field tag is matched by a literal name. FormText and FormSelect are built through
	// parse, while the other items parse inside their constructors.
	if (elementTag.equalsIgnoreCase("formTextfield"))
	    add(new FormText().parse(parser));
	else if (elementTag.equalsIgnoreCase(FormButton.XML_TAG))
	{
	    FormButton item = new FormButton(parser);
	    add(item);                      
	}
	else if (elementTag.equalsIgnoreCase(FormButtonWithNumber.XML_TAG))
	{
	    FormButtonWithNumber item = new FormButtonWithNumber(parser);
	    add(item);                      
	}
	else if (elementTag.equalsIgnoreCase(FormSelect.XML_TAG))
	    add(new FormSelect().parse(parser));
	else if (elementTag.equalsIgnoreCase(FormCheckBox.XML_TAG))
	{
	    FormCheckBox item = new FormCheckBox(parser);
	    add(item);                      
	}
	else if (elementTag.equalsIgnoreCase(FormLinkText.XML_TAG))
	{
	    FormLinkText item = new FormLinkText(parser);
	    add(item);                      
	}
	else 
	    super.parseElement(elementTag,parser);
    }

    @Override
    public String getXmlTag()
    {
        return XML_TAG;
    }    
}
