package com.melmezo.travel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's media store: Robolectric has no provider for it, so this keeps the image rows
 * the device would, in SQLite, and answers queries on them. A file the system asks it to scan
 * (as it does with a camera's output file for an app of this target) gets a row and a content URI,
 * through which the camera app then writes the file.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database is in memory. Every new provider starts with an empty table, and closing it
		// drops all rows.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text, _size integer,"
				+ " _display_name text, mime_type text, title text, date_added integer, date_modified integer,"
				+ " description text, isprivate integer, latitude double, longitude double, datetaken integer,"
				+ " orientation integer, mini_thumb_magic integer, bucket_id text, bucket_display_name text,"
				+ " width integer, height integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The URI is ignored; every query reads the one images table.
		return db.query("images", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the given URI, so file() can map that URI back to the
		// row's path.
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as an image type.
		return "image/*";
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Only "scan_file" is answered. Any other method gets an empty bundle back.
		if ("scan_file".equals(method)) {
			ContentValues values = new ContentValues();
			values.put("_data", arg);
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		}
		return out;
	}

	/** The file a row of this store stands for. */
	public File file(Uri uri) {
		try (Cursor c = db.query("images", new String[] { "_data" }, "_id = ?",
				new String[] { String.valueOf(ContentUris.parseId(uri)) }, null, null, null)) {
			// null when no row has this id.
			return c.moveToFirst() ? new File(c.getString(0)) : null;
		}
	}

	@Override
	public void shutdown() {
		db.close();
	}
}
