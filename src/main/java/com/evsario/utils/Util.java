/*
 * Static helpers used across the app: best-effort closing of streams and HTTP entities,
 * broadcasting navigation path updates, lenient parsing of numbers and dates, email checks,
 * resource lookups, small text transforms and turning an XML DOM into a string. The methods share
 * no state. Those that need a Context take it from ODPApplication.getInstance(), so they depend on
 * that instance being set. Several of them absorb failures and return a fallback value instead of
 * throwing.
 */
package com.evsario.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogAppDB;
import com.evsario.odp.model.PathSegment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;

import tj.beeline.odp.R;

public final class Util {

    /**
     * The private constructor and the final class keep this a static-only holder.
     */
    private Util() {
    }

    public static void sleep(long timeMs) {
        try {
            // An interrupt ends the wait early and is only printed, so callers cannot tell a short
            // sleep from a full one.
            TimeUnit.MILLISECONDS.sleep(timeMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void closeStreams(OutputStream... os) {
        // Each stream is flushed before it is closed, so buffered bytes get a chance to be
        // written. Each call has its own try, so a failed flush still leads to a close, and one
        // bad stream does not stop the rest. A null element throws NullPointerException, which the
        // catch absorbs, so nulls are skipped.
        for (OutputStream stream : os) {
            try {
                stream.flush();
            } catch (Exception e) {
                // we just want to try!
            }
            try {
                stream.close();
            } catch (Exception e) {
                // we just want to try!
            }
        }
    }

    public static void closeStreams(InputStream... os) {
        // This is the same best-effort loop without flushing. Null elements are skipped the same
        // way, through the caught exception.
        for (InputStream stream : os) {
            try {
                stream.close();
            } catch (Exception e) {
                // we just want to try!
            }
        }
    }

    public static void consumeContent(HttpEntity... list) {
        for (HttpEntity entity : list) {
            // Nulls are skipped explicitly here. IOException from consuming is ignored, but other
            // runtime exceptions still propagate.
            if (entity == null) {
                continue;
            }
            try {
                entity.consumeContent();
            } catch (IOException e) {}
        }
    }

    public static void sendPathBroadcast(PathSegment... pathSegments) {
        // All three overloads send the same action and differ only in extras: the segment list
        // under DATA, an optional KEY_CLEAR_PATH flag, or a single menu_id. Calling with no
        // segments sends an empty list.
        Intent intent = new Intent("com.evsario.odp.SHOW_PATH");
        ArrayList<PathSegment> list = new ArrayList<PathSegment>(Arrays.asList(pathSegments));
        intent.putParcelableArrayListExtra("DATA", list);
        ODPApplication.getInstance().sendBroadcast(intent);
    }

    public static void sendPathBroadcast(boolean clearState, PathSegment... pathSegments) {
        Intent intent = new Intent("com.evsario.odp.SHOW_PATH");
        ArrayList<PathSegment> list = new ArrayList<PathSegment>(Arrays.asList(pathSegments));
        intent.putParcelableArrayListExtra("DATA", list);
        intent.putExtra("KEY_CLEAR_PATH", clearState);
        ODPApplication.getInstance().sendBroadcast(intent);
    }

    public static void sendPathBroadcast(int itemId) {
        Intent intent = new Intent("com.evsario.odp.SHOW_PATH");
        // This variant carries only the menu id, with no segment list.
        intent.putExtra("menu_id", itemId);
        ODPApplication.getInstance().sendBroadcast(intent);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static long parseLong(String text) {
        try {
            // Non-numeric, out-of-range or null text yields -1, because Long.parseLong reports all
            // of these as NumberFormatException.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static double parseDouble(String text) {
        try {
            // Unparsable text returns -1. Unlike the integer variants, null text throws
            // NullPointerException here, because only NumberFormatException is caught.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Date parseDate(String dateFormat, String date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps month and day names independent of the device locale. An invalid pattern
        // throws IllegalArgumentException, and unparsable text gives the epoch, Date(0).
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public static void share(String text, Context context) {
        // The plain-text send intent is wrapped in a chooser titled from a string resource. No
        // new-task flag is added, so context must be able to start activities directly.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_command_title)));
    }

    public static long getDaysBetween(Calendar aFromDate, Calendar aToDate) {
        // The result counts whole 24-hour blocks between the two instants, truncated toward zero.
        // For example, 36 hours gives 1, a reversed pair gives a negative count, and a 23-hour
        // span across a daylight-saving change gives 0.
        return (aToDate.getTimeInMillis() - aFromDate.getTimeInMillis()) / 86400000L;
    }

    public static String getString(int id) {
        return ODPApplication.getInstance().getResources().getString(id);
    }

    public static int getInteger(int id) {
        return ODPApplication.getInstance().getResources().getInteger(id);
    }

    public static SpannableStringBuilder getUnderlineText(int resId) {
        return getUnderlineText(getString(resId));
    }

    public static SpannableStringBuilder getUnderlineText(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The span covers the whole text, and INCLUSIVE_INCLUSIVE also underlines text inserted
        // later at either edge. text must not be null.
        ssb.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    public static boolean isEmailValid(CharSequence email) {
        // There is no emptiness check here: empty input simply fails to match, and null throws
        // NullPointerException from the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getColor(int resId) {
        // ContextCompat picks the lookup that suits the running API level, using the application
        // as the Context.
        return ContextCompat.getColor(ODPApplication.getInstance(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(ODPApplication.getInstance(), resId);
    }

    /**
     * Only characters that Character.isDigit accepts are kept, including non-ASCII digits; all
     * others are dropped. For example, "+1 (23) 4-5" becomes "12345", and null or empty input
     * returns an empty string.
     */
    public static String stripDigits(String s) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                Character c = s.charAt(i);
                if (Character.isDigit(c)) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    public static String capitalize(String string) {

        if (!TextUtils.isEmpty(string)) {
            // The first character is title-cased and the rest lower-cased, so "hELLO wORLD"
            // becomes "Hello world". Null and empty strings are returned unchanged.
            return Character.toTitleCase(string.charAt(0)) + string.substring(1).toLowerCase();
        } else {
            return string;
        }
    }

    public static String documentToString(Document document) {
        // This string is returned as-is for a null document, and also after a
        // TransformerException, because the catch does not reassign it.
        String result = "document param is null";
        if(document!=null) {

            try {
                DOMSource domSource = new DOMSource(document);
                // A Transformer built without a stylesheet copies the DOM unchanged, and the
                // StreamResult writes it out as XML text.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                StringWriter sw = new StringWriter();
                StreamResult sr = new StreamResult(sw);
                transformer.transform(domSource, sr);
                result = new String(sw.toString());
            } catch (TransformerException e) {
                L.e("odp: documentToString.TransformerException: " + e.getMessage());
                e.printStackTrace();
                // Writing to the app log database is itself guarded, so a failure while logging
                // cannot escape this method.
                try {
                    LogAppDB.getInstance(ODPApplication.getInstance()).addEntry("Util", "documentToString",
                            "TransformerException: " + Log.getStackTraceString(e), null);
                } catch (Exception e1) {
                }

            }
        }
        return result;
    }


}
