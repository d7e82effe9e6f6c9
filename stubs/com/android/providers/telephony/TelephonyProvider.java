/*
 * Stand-in for the phone's telephony APN provider (authority "telephony"), which belongs to the
 * host and not to this app. An SQLite table "carriers" with the columns the app reads and writes,
 * and the preferred APN kept in a one-row table. Registered with Robolectric.setupContentProvider.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {

	private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
	private static final int CARRIERS = 1;
	private static final int CARRIER_ID = 2;
	private static final int PREFERAPN = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("telephony", "carriers", CARRIERS);
		MATCHER.addURI("telephony", "carriers/preferapn", PREFERAPN);
		MATCHER.addURI("telephony", "carriers/#", CARRIER_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// No file name: the table lives as long as this provider, as one phone's would.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " apn TEXT, proxy TEXT, port TEXT, user TEXT, password TEXT, server TEXT,"
						+ " mmsc TEXT, mmsproxy TEXT, mmsport TEXT, mcc TEXT, mnc TEXT, numeric TEXT,"
						+ " type TEXT)");
				db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (match(uri)) {
		case CARRIER_ID:
			return db.query("carriers", projection, "_id = ?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		case PREFERAPN:
			return db.query("carriers", projection, "_id IN (SELECT apn_id FROM preferapn)", null,
					null, null, sortOrder);
		default:
			return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any known URI, preferapn included, adds a carriers row here; the platform provider
		// instead sets the preferred APN from apn_id for preferapn.
		match(uri);
		long id = helper.getWritableDatabase().insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CARRIERS_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (match(uri) == PREFERAPN) {
			ContentValues row = new ContentValues();
			row.put("apn_id", values.getAsLong("apn_id"));
			db.delete("preferapn", null, null);
			db.insert("preferapn", null, row);
			return 1;
		}
		return db.update("carriers", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The id of a carriers/# URI is ignored here and the selection runs over the whole table;
		// the platform provider deletes just that row.
		match(uri);
		return helper.getWritableDatabase().delete("carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}
}
