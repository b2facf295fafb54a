package com.evsario.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evsario.odp.C;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.FileCache;

/**
 * Icons stored by the sync: "icon.&lt;id&gt;.&lt;type&gt;" from the icon library (one file per
 * type, see C.ICON_TYPE_*) or "icon.key.&lt;id&gt;", the single icon of an id fetched one by one.
 * Every method returns null when no icon is stored, so callers fall back to their own image.
 */
public class IconLoader {

    /**
     * The list icon, with its pressed variant when one is stored.
     */
    public static Drawable getNormalIcon(int iconId) {
        return getIconByTypes(iconId, C.ICON_TYPE_NORMAL, C.ICON_TYPE_NORMAL_PRESSED);
    }

    /**
     * The large icon for dashboard tiles, with its pressed variant when one is stored.
     */
    public static Drawable getDashboardIcon(int iconId) {
        return getIconByTypes(iconId, C.ICON_TYPE_DASHBOARD, C.ICON_TYPE_DASHBOARD_PRESSED);
    }

    /**
     * The list icon alone.
     */
    public static Drawable getIcon(int iconId) {
        return getIconByTypes(iconId, C.ICON_TYPE_NORMAL, C.ICON_TYPE_NORMAL);
    }

    /**
     * The icon of the given type, or the icon.key file of the id when that type is not stored. If
     * pressedType differs from type and is stored, the result shows it while pressed or selected.
     */
    public static Drawable getIconByTypes(int iconId, int type, int pressedType) {
        Drawable icon = loadIcon(getIconFilename(iconId, type));
        if (icon == null) {
            icon = loadIcon(FileCache.getIconKey(iconId));
        }
        if (icon == null || pressedType == type) {
            return icon;
        }
        Drawable pressed = loadIcon(getIconFilename(iconId, pressedType));
        if (pressed == null) {
            return icon;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { android.R.attr.state_selected }, pressed);
        states.addState(new int[0], icon);
        return states;
    }

    private static String getIconFilename(int iconId, int type) {
        // The same name SyncAdapter.syncIconsAsLibrary writes, e.g. "icon.17.501".
        return "icon." + iconId + "." + type;
    }

    private static Drawable loadIcon(String filename) {
        byte[] data = FileCache.getPermanentFile(filename);
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap != null ? new BitmapDrawable(ODPApplication.getInstance().getResources(), bitmap) : null;
    }
}
