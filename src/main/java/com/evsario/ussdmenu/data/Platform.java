/*
 * Holds platform release info read from XML attributes, a JSON string or a Parcel, and writes it
 * back out as JSON or a Parcel. Version strings are kept raw and become numbers only on request:
 * dots are removed so the values can be compared as longs. The Parcel layout is shared by
 * writeToParcel and the private constructor.
 */
package com.evsario.ussdmenu.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Platform implements Parcelable {

    public static final Creator<Platform> CREATOR = new Creator<Platform>() {
        public Platform createFromParcel(Parcel source) {
            return new Platform(source);
        }

        public Platform[] newArray(int size) {
            return new Platform[size];
        }
    };
    public static final String XML_TAG = "platform";
    private static final String XML_ATTR_TITLE = "title";
    private static final String XML_ATTR_VERSION = "version";
    private static final String XML_ATTR_DATE = "date";
    private static final String XML_ATTR_MIN_VERSION_ALLOWED = "minVersionAllowed";
    private static final String XML_ATTR_LINK = "link";
    private static final String XML_ATTR_DETAILS = "details";
    private String title;
    private String version;
    private String date;
    private String minVersionAllowed;
    private String link;
    private String details;

    public Platform(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Reads the attributes of every start tag until the platform end tag, so a later element's
        // attribute overwrites an earlier one. title, version and date are matched ignoring case;
        // the other three names must match exactly.
        int eventType = xpp.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                int count = xpp.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = xpp.getAttributeName(i);
                    String attrValue = xpp.getAttributeValue(i);
                    if (XML_ATTR_TITLE.equalsIgnoreCase(attrName)) {
                        title = attrValue;
                    } else if (XML_ATTR_VERSION.equalsIgnoreCase(attrName)) {
                        version = attrValue;
                    } else if (XML_ATTR_DATE.equalsIgnoreCase(attrName)) {
                        date = attrValue;
                    } else if (XML_ATTR_MIN_VERSION_ALLOWED.equals(attrName)) {
                        minVersionAllowed = attrValue;
                    } else if (XML_ATTR_LINK.equals(attrName)) {
                        link = attrValue;
                    } else if (XML_ATTR_DETAILS.equals(attrName)) {
                        details = attrValue;
                    }
                }
            }
            eventType = xpp.next();
            if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(xpp.getName())
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (true);
    }

    /**
     * Missing keys become empty strings through optString. Malformed JSON is logged and leaves
     * every field null.
     */
    public Platform(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            title = jsonObj.optString("title");
            version = jsonObj.optString("version");
            date = jsonObj.optString("date");
            minVersionAllowed = jsonObj.optString("minVersionAllowed");
            link = jsonObj.optString("link");
            details = jsonObj.optString("details");
        } catch (JSONException e) {
            Log.e("platform", Log.getStackTraceString(e));
        }
    }

    public String getTitle() {
        return title;
    }

    public long getVersion() {
        try {
            // Dots are removed before parsing, so "1.2.3" gives 123 and "1.10" gives 110. A null,
            // empty or non-numeric version gives -1.
            return Long.parseLong(version.replaceAll("\\.", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    public String getDate() {
        return date;
    }

    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", getTitle());
            // Writes the numeric form, so "1.2.3" is stored as 123 and reading the JSON back
            // yields the same number; the minimum version is written as its raw string.
            jsonObject.put("version", getVersion());
            jsonObject.put("date", getDate());
            jsonObject.put("minVersionAllowed", minVersionAllowed);
            jsonObject.put("link", link);
            jsonObject.put("details", details);
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e("platform", Log.getStackTraceString(e));
            // Returns an empty string if building the JSON fails.
            return "";
        }
    }

    public long getMinVersionAllowed() {
        try {
            // Same dot-stripping conversion as getVersion, with -1 for missing or non-numeric
            // values.
            return Long.parseLong(minVersionAllowed.replaceAll("\\.", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    public String getLink() {
        return link;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the private Parcel constructor exactly.
        dest.writeString(this.title);
        dest.writeString(this.version);
        dest.writeString(this.date);
        dest.writeString(this.minVersionAllowed);
        dest.writeString(this.link);
        dest.writeString(this.details);
    }

    private Platform(Parcel in) {
        this.title = in.readString();
        this.version = in.readString();
        this.date = in.readString();
        this.minVersionAllowed = in.readString();
        this.link = in.readString();
        this.details = in.readString();
    }

    @Override
    public String toString() {
        return "Platform{" +
                "title='" + title + '\'' +
                ", version='" + version + '\'' +
                ", date='" + date + '\'' +
                ", minVersionAllowed='" + minVersionAllowed + '\'' +
                ", link='" + link + '\'' +
                ", details='" + details + '\'' +
                '}';
    }
}
