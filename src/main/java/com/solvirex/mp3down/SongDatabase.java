package com.solvirex.mp3down;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class SongDatabase extends SQLiteOpenHelper {

	private Context context;
	
	private static final String idColumn = Strings.KEY_ID;
	private static final String videoIdColumn = Strings.COLUMN_NAME;
	private static final String urlColumn = Strings.COLUMN_URL;
	private static final String titleColumn = Strings.KEY_TITLE;
	private static final String timeColumn = Strings.COLUMN_TIME;
	private static final String altUrlColumn = Strings.COLUMN_ALT_URL;

	private static final String databaseName = Strings.DATABASE_NAME;
	private static final String tableName = Strings.TABLE_NAME;

	private static SongDatabase instance = null;

	private SongDatabase(Context context) {
		super(context, databaseName, null, 1);
		this.context = context;
	}
    	
	public static SongDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new SongDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String dbQuery = String.format(Strings.CREATE_TABLE_FORMAT, tableName, idColumn, videoIdColumn, titleColumn, urlColumn, timeColumn, altUrlColumn);
		db.execSQL(dbQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		db.execSQL(CryptoHelper.getInstance().decrypt(context.getString(R.string.TISHuhmYxoJUKgE)));
		onCreate(db);
	}

	ArrayList<LinkResolver> getAll() {
		ArrayList<LinkResolver> ar = new ArrayList<LinkResolver>();
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cur = db.query(tableName, new String[]{videoIdColumn, titleColumn, urlColumn, altUrlColumn}, null, null, null, null, titleColumn);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					if (cur.getString(2) != null) {
						ar.add(new LinkResolver(cur.getString(0), cur.getString(1), cur.getString(2), null));
					}

					if (cur.getString(3) != null) {
						ar.add(new LinkResolver(cur.getString(0), cur.getString(1), null, cur.getString(3)));
					}

				} while (cur.moveToNext());
			}
		}
		if (cur != null) {
			cur.close();
		}
		return ar;
	}

    void saveUrl(String videoId, String url, String title) {
    	SQLiteDatabase readableDb = instance.getReadableDatabase();
    	Cursor cursor = readableDb.query(tableName, new String[] { idColumn }, 
    				videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER, 
    				new String[] { videoId }, null, null, null);
    	if (cursor.getCount() > 0) {
    		ContentValues values = new ContentValues();
    		values.put(urlColumn, url);
    		cursor.close();
    		SQLiteDatabase writableDb = instance.getWritableDatabase();
    		writableDb.update(tableName, values, videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER, new String[] { videoId });
    	} else {
    		ContentValues values = new ContentValues();
    		values.put(videoIdColumn, videoId);
    		values.put(urlColumn, url);
    		values.put(titleColumn, title);
    		values.put(timeColumn, System.currentTimeMillis());
    		cursor.close();
    		SQLiteDatabase writableDb = instance.getWritableDatabase();
    		writableDb.insert(tableName, null, values);
    	}
    }
	
	void saveAltUrl(String videoId, String altUrl, String title) {
    	SQLiteDatabase readableDb = instance.getReadableDatabase();
    	Cursor cursor = readableDb.query(tableName, new String[] { idColumn }, 
    				videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER, 
    				new String[] { videoId }, null, null, null);
    	if (cursor.getCount() > 0) {
    		ContentValues values = new ContentValues();
    		values.put(altUrlColumn, altUrl);
    		cursor.close();
    		SQLiteDatabase writableDb = instance.getWritableDatabase();
    		writableDb.update(tableName, values, videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER, new String[] { videoId });
    	} else {
    		ContentValues values = new ContentValues();
    		values.put(videoIdColumn, videoId);
    		values.put(altUrlColumn, altUrl);
    		values.put(titleColumn, title);
    		values.put(timeColumn, System.currentTimeMillis());
    		cursor.close();
    		SQLiteDatabase writableDb = instance.getWritableDatabase();
    		writableDb.insert(tableName, null, values);
    	}
    }
	
	boolean[] getUrlFlags(String videoId) {
		boolean[] result = new boolean[] { false, false };
		SQLiteDatabase readableDatabase = instance.getReadableDatabase();
		Cursor cursor = readableDatabase.rawQuery(String.format(Strings.SELECT_URLS_FORMAT, urlColumn, altUrlColumn, tableName, videoIdColumn) + Strings.EQUALS + Strings.ARG_PLACEHOLDER, new String[] { videoId });
		boolean hasValue = cursor.getCount() > 0;
		if (hasValue) {
			cursor.moveToFirst();
			if (cursor.getString(0) != null) {
				result[0] = true;
			}
			if (cursor.getString(1) != null) {
				result[1] = true;
			}
		}
		cursor.close();
		return result;
	}

	String[] getUrls(String videoId) {
		String[] results = new String[2];
		SQLiteDatabase readableDatabase = instance.getReadableDatabase();
		Cursor cur = readableDatabase.query(tableName, new String[]{urlColumn, altUrlColumn}, 
				videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER, 
				new String[] { videoId }, null, null, null);
		try {
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						results[0] = cur.getString(0);
						results[1] = cur.getString(1);
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return results;
	}

	boolean clearUrl(String videoId) {
		boolean clearResult = false;
		try {
			ContentValues values = new ContentValues();
			values.put(urlColumn, (String) null);
			SQLiteDatabase writableDb = instance.getWritableDatabase();
			clearResult = writableDb.update(tableName, values,
					videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER,
					new String[]{videoId}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clearResult;
	}

	boolean clearAltUrl(String videoId) {
		boolean clearResult = false;
		try {
			ContentValues values = new ContentValues();
			values.put(altUrlColumn, (String) null);
			SQLiteDatabase writableDb = instance.getWritableDatabase();
			clearResult = writableDb.update(tableName, values,
					videoIdColumn + Strings.EQUALS + Strings.ARG_PLACEHOLDER,
					new String[]{videoId}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clearResult;
	}

}
