/*
 * Content provider that answers the system search box. A URI matcher sorts incoming URIs into
 * suggestion queries and shortcut refreshes, and query() routes each one to a builder that returns
 * an in-memory cursor with the five columns the search framework reads. Suggestions are card items
 * taken from the current operator at query time, filtered by the query and sorted by title. A
 * shortcut refresh re-reads one item by the numeric id at the end of the URI. Nothing is stored,
 * so insert, update and delete all throw.
 */
package tj.beeline.odp;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchSuggestionProvider extends ContentProvider {
    private static final String TAG = SearchSuggestionProvider.class.getName();

    public static final String AUTHORITY = "tj.beeline.odp.SearchSuggestionProvider";

    private static final int SEARCH_SUGGEST = 1;
    private static final int REFRESH_SHORTCUT = 2;

    /**
     * The matcher is built once at class load. Both the bare path and the path with one trailing
     * segment map to the same code, so the query text or shortcut id may ride in the URI.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/suggestions");

    /**
     * This row layout is shared by every cursor built here, and addMenuItem must supply its values
     * in exactly this order.
     */
    private static final String[] columns = {
            BaseColumns._ID, // must include this column
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to get shortcut information...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                // Any URI outside the two matched forms is rejected, both here and in query().
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, since all data is read from the application at query time.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Only the first selection argument is used as the query text. A null array is
                // rejected here, and an empty one would throw ArrayIndexOutOfBoundsException.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionsArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    private Cursor getSuggestions(String query) {
        List<CardItem> list = null;
        // With no operator or an empty query, the list stays null and an empty cursor with the
        // right columns is returned, not null.
        if (ODPApplication.getInstance().getOperator() != null &&
                !TextUtils.isEmpty(query)) {
            list = new ArrayList<>();
            List<CardItem> menuItemList = ODPApplication.getInstance().getOperator().getCards();
            for (CardItem obj : menuItemList) {
                if (obj.isMatch(query)) {
                    list.add(obj);
                }
            }
        }
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (list != null) {
            // Items are ordered by title, ignoring case, so "beta" and "Alpha" come out as Alpha,
            // beta. A null title would throw here.
            Collections.sort(list, new Comparator<CardItem>() {
                @Override
                public int compare(CardItem lhs, CardItem rhs) {
                    return lhs.getTitle().toString().compareToIgnoreCase(rhs.getTitle().toString());
                }
            });
            for (MenuItem item : list) {
                addMenuItem(item, matrixCursor);
            }
        }
        return matrixCursor;
    }

    private static void addMenuItem(MenuItem menuItem, MatrixCursor cursor) {
        // The id is written twice: as the row _ID and as the intent data, so a chosen suggestion
        // hands the item id back in the search intent. The icon column is always 0.
        cursor.addRow(new Object[]{menuItem.getId(),
                menuItem.getTitle(),
                menuItem.getDescription(),
                0,
                menuItem.getId()});
    }

    private Cursor refreshShortcut(Uri uri) {
        // The last path segment must be a decimal id, or NumberFormatException is thrown. A
        // missing operator or an unknown id yields an empty cursor.
        int id = Integer.parseInt(uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(columns);
        if (ODPApplication.getInstance().getOperator() != null) {
            MenuItem menuItem = ODPApplication.getInstance().getOperator().findById(id);
            if (menuItem != null) {
                addMenuItem(menuItem, cursor);
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
