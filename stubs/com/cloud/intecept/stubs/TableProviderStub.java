package com.cloud.intecept.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for a device content provider that Robolectric does not have (see CallLogStub and
 * ContactsStub). Every URI of the authority reads and writes one in-memory SQLite table, so the
 * app's own projections, selections and sort orders apply as written.
 */
public abstract class TableProviderStub extends ContentProvider {
	private final String table;
	private final String columns;
	private SQLiteDatabase db;

	protected TableProviderStub(String table, String columns) {
		this.table = table;
		this.columns = columns;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table " + table + " (_id integer primary key autoincrement, " + columns + ")");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** Seeds a row; observers of the URI are told, as the device's provider does. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets no MIME type here, whereas the device's call log and contacts providers
		// name one.
		return null;
	}
}
