/*
 * Supplies search suggestions by combining the recent-query store of
 * SearchRecentSuggestionsProvider with extra rows. An empty query gets five fixed defaults placed
 * first, and typed text gets suggestions fetched over HTTP placed after. The extra rows' columns
 * follow whether the stored cursor has five or four columns. Any exception falls back to the plain
 * recent-query cursor.
 */
package com.solvirex.mp3down;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.net.URLEncoder;

import org.json.JSONArray;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.solvirex.mp3down.BInbAxgnsiBrMSg";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// query the database and get the cursor
		if (!Strings.suggestionsEnabled) return null;
		// The typed text arrives as the first selection argument.
		String query = selectionArgs[0];
		Cursor cursor = null;
				try {
					cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

					// With five columns the stored rows include the icon column, so added rows use
					// the same five columns in the same order for MergeCursor.
					if(cursor!=null && cursor.getColumnCount()==5){
						if(query==null || query.length()==0){
							// With no typed text, default suggestions with ids 0 to 4 go ahead of
							// the recent queries.
							MatrixCursor matrixCursor = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});
							matrixCursor.addRow(new Object[]{null, null, Strings.defaultSuggestion1, Strings.defaultSuggestion1, 0});
							matrixCursor.addRow(new Object[]{null, null, Strings.defaultSuggestion2, Strings.defaultSuggestion2, 1});
							matrixCursor.addRow(new Object[]{null, null, Strings.defaultSuggestion3, Strings.defaultSuggestion3, 2});
							matrixCursor.addRow(new Object[]{null, null, Strings.defaultSuggestion4, Strings.defaultSuggestion4, 3});
							matrixCursor.addRow(new Object[]{null, null, Strings.defaultSuggestion5, Strings.defaultSuggestion5, 4});
							return new MergeCursor(new Cursor[]{matrixCursor,cursor});	
						}

						// New ids continue from the first stored row's id in column 4. If that id
						// is 7, fetched rows get 8, 9, 10 and so on, and with no stored rows they
						// start at 1.
						int i = 1;
						if(cursor.moveToFirst()){
							i=cursor.getInt(4)+1;
						}else i=1;

						MatrixCursor matrixCursor = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,
								SearchManager.SUGGEST_COLUMN_ICON_1,
								SearchManager.SUGGEST_COLUMN_TEXT_1,
								SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});

						// The response must be a JSON array whose element at index 1 is an array
						// of strings; any other shape throws into the catch below.
						JSONArray jArray = new JSONArray(HttpUtil.downloadString(Strings.suggestionUrl+ URLEncoder.encode(query,Strings.charset)));
						JSONArray results = (JSONArray) jArray.get(1);

						for(int j=0;j<results.length();j++){
							// Each suggestion is both the displayed text and the query submitted
							// when it is picked.
							matrixCursor.addRow(new Object[]{null,null,results.getString(j),results.getString(j),i+j});
						}
						return new MergeCursor(new Cursor[]{cursor,matrixCursor});
					}else if(cursor!=null && cursor.getColumnCount()==4){
						if(query==null || query.length()==0){
							MatrixCursor matrixCursor = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});
							matrixCursor.addRow(new Object[]{null, Strings.defaultSuggestion1, Strings.defaultSuggestion1, 0});
							matrixCursor.addRow(new Object[]{null, Strings.defaultSuggestion2, Strings.defaultSuggestion2, 1});
							matrixCursor.addRow(new Object[]{null, Strings.defaultSuggestion3, Strings.defaultSuggestion3, 2});
							matrixCursor.addRow(new Object[]{null, Strings.defaultSuggestion4, Strings.defaultSuggestion4, 3});
							matrixCursor.addRow(new Object[]{null, Strings.defaultSuggestion5, Strings.defaultSuggestion5, 4});
							// The merged cursor is assigned rather than returned here and reaches
							// the caller through the check below.
							cursor = new MergeCursor(new Cursor[]{matrixCursor,cursor});	
						}else{
							int i = 1;
							if(cursor.moveToFirst()){
								i=cursor.getInt(3)+1;
							}else i=1;

							MatrixCursor matrixCursor = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});

							JSONArray jArray = new JSONArray(HttpUtil.downloadString(Strings.suggestionUrl + URLEncoder.encode(query, Strings.charset)));
							JSONArray results = (JSONArray) jArray.get(1);
							for(int j=0;j<results.length();j++){
								matrixCursor.addRow(new Object[]{null,results.getString(j),results.getString(j),i+j});
							}
							return new MergeCursor(new Cursor[]{cursor,matrixCursor});
						}	
					}
					// Also returns the stored cursor unchanged when it has neither four nor five
					// columns.
					if(cursor!=null) return cursor;
				} catch (Exception e) {
					e.printStackTrace();
					// The cursor from the first query is closed before the fallback opens a fresh
					// one.
					if(cursor!=null) cursor.close();
				}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}
}
