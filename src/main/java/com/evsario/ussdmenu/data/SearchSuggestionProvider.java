/*
 * Supplies search suggestions to the Android search framework from the cards of the operator held
 * by ODPApplication. The URI matcher routes suggestion queries and shortcut refreshes. query
 * dispatches either to getSuggestions, which filters and sorts cards, or to refreshShortcut, which
 * looks up one item by id. Both build a MatrixCursor over the same five columns, filled by
 * addMenuItem. Insert, update and delete throw, so the provider is read-only.
 */
package com.evsario.ussdmenu.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchSuggestionProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.evsario.ussdmenu.data.SearchSuggestionProvider";
	public static final Uri CONTENT_URI = 
			Uri.parse("content://" + AUTHORITY + "/suggestions");

    private static final int SEARCH_SUGGEST = 1;
    private static final int REFRESH_SHORTCUT = 2;
    private static final String TAG = SearchSuggestionProvider.class.getName();
    
    private static final String[] columns =
        { "_id", // must include this column
          SearchManager.SUGGEST_COLUMN_TEXT_1,
          SearchManager.SUGGEST_COLUMN_TEXT_2,
          SearchManager.SUGGEST_COLUMN_ICON_1,
          SearchManager.SUGGEST_COLUMN_INTENT_DATA
        };

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Each path is registered both bare and with a trailing segment, so a URI that carries the
     * typed query or a shortcut id after the path also matches.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh shortcuts...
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
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (sUriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			// The search text is read from the first selection argument, so a suggestion query
			// without selection arguments is rejected.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionsArgs must be provided for the Uri: " + uri);
			}
			return getSuggestions(selectionArgs[0]);
		case REFRESH_SHORTCUT:
			return refreshShortcut(uri);
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	/**
	 * Returns an empty cursor when no operator is loaded or the pattern is empty. Otherwise it
	 * keeps the cards whose title or description matches and orders them by title, ignoring case.
	 */
	private Cursor getSuggestions(String pattern) {
		
		List<CardItem> items = null;
		if (ODPApplication.getInstance().getOperator() != null && !TextUtils.isEmpty(pattern)) {
			items = new ArrayList<CardItem>();
			for (CardItem item : ODPApplication.getInstance().getOperator().getCards()) {
				if (isMatch(pattern, item)) {
					items.add(item);
				}
			}
		}
        MatrixCursor cursor = new MatrixCursor(columns);

        if (items != null) {
		    Collections.sort(items, new Comparator<CardItem>() {
				@Override
				public int compare(CardItem lhs, CardItem rhs) {
					return lhs.getTitle().toString().compareToIgnoreCase(rhs.getTitle().toString());
				}
			});
			
        	for (MenuItem item : items) {
    			addMenuItem(item, cursor);
        	}
        }
		return cursor;
	}

	private static void addMenuItem(MenuItem items, MatrixCursor cursor) {
		// Values follow the order of the columns array: the item id fills both the row id and the
		// intent data, the title and description fill the two text columns, and the icon column
		// gets 0.
		cursor.addRow(new Object[] {
				items.getId(),
                items.getTitle(),
                items.getDescription(),
                0, // icon 1
                items.getId()
            });
	}

	private static boolean isMatch(CharSequence pattern, CardItem item) {
		return item.isMatchTitle(pattern) || item.isMatchDescription(pattern);
	}

	private Cursor refreshShortcut(Uri uri) {
		// The last path segment must be a decimal item id; anything else makes parseInt throw
		// NumberFormatException. The cursor holds that item's row, or no rows when no operator is
		// loaded or no item has that id.
		int id = Integer.parseInt(uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(columns);
        if (ODPApplication.getInstance().getOperator() != null) {
			MenuItem item = ODPApplication.getInstance().getOperator().findById(id);
			if (item != null) {
				addMenuItem(item, cursor);
			}
        }
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
