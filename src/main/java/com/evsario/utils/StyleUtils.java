/*
 * Loads font assets in a per-language variant and applies a typeface to text views found by id.
 * The four static typeface fields are filled by reloadTypefaces and stay null until it runs. The
 * static setTypeFace overloads pass the given typeface straight to each view they find.
 */
package com.evsario.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;

import java.util.ArrayList;

public class StyleUtils
{
    public static Typeface robotoRegular;
    public static Typeface normalTypeface;
    public static Typeface italicTypeface;
    public static Typeface boldTypeface;


    private void reloadTypefaces(Context context)
    {
        final String ext = "ttf";
        normalTypeface = loadTypeface(context, "light", ext);
        boldTypeface = loadTypeface(context, "bold", ext);
        italicTypeface = loadTypeface(context, "italic", ext);
        robotoRegular = loadTypeface(context, "roboto_regular", ext);
    }

    // Tries the language-specific asset first, then falls back to the generic one
    protected Typeface loadTypeface(Context context, String filename, String filetype)
    {
        String name;
        String language = ODPApplication.getSelectedLanguage();
        try
        {
            // With filename "bold", type "ttf" and language "en", the first try is "bold.en.ttf";
            // a missing asset throws and the catch loads "bold.ttf". If that file is missing too,
            // the exception propagates to the caller.
            name = String.format(filename + ".%s." + filetype, language);
            return Typeface.createFromAsset(context.getAssets(), name);
        }
        catch (Throwable t)
        {
            return Typeface.createFromAsset(context.getAssets(), filename + "." + filetype);
        }
    }

    public static void setTypeFace(View parentView, ArrayList<Integer> idViews, Typeface fontNew)
    {
        // A null entry in the list throws NullPointerException when it is unboxed to int.
        for (Integer currId : idViews)
        {
            setTypeFace(parentView, currId, fontNew);
        }
    }

    public static void setTypeFace(View parentView, int[] idViews, Typeface fontNew)
    {
        for (int i = 0; i < idViews.length; i++)
        {
            int currId = idViews[i];
            setTypeFace(parentView, currId, fontNew);
        }
    }

    public static void setTypeFace(View parentView, int idView, Typeface fontNew)
    {
        // Ids that are absent or not under parentView are skipped, while a matching view that is
        // not a TextView throws ClassCastException.
        TextView txView = (TextView)parentView.findViewById(idView);
        if (txView != null)
        {
            txView.setTypeface(fontNew);
        }
    }
}
