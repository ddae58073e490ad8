/*
 * Serves one SQLite database to the app through a ContentProvider under the authority
 * "Travel517Authorities", where each URI path names the table of the same name. The constructor
 * fills a UriMatcher with the ten paths, and onCreate opens the writable database through the
 * inner helper. delete, insert, query and update each switch on the matched code and pass the
 * caller's arguments to that table. A URI that matches no path changes nothing, and query returns
 * null for it. The helper builds the tables from the DAOs' create statements and adds two user
 * columns when upgrading from version 1.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TravelProvider extends ContentProvider {

	/**
	 * Match codes returned by mUriMatcher. The jump from 7 to 12 is harmless, because codes only
	 * need to differ from each other and from UriMatcher.NO_MATCH.
	 */
	private final int URI_USER_INDEX = 0;
	private final int URI_TRAVEL_INDEX = 1;
	private final int URI_RECORD_INDEX = 2;
	private final int URI_TRACK_INDEX = 3;
	private final int URI_PHOTO_INDEX = 4;
	private final int URI_PLACE_INDEX = 5;
	private final int URI_NOTIFY_INDEX = 6;
	private final int URI_MSG_INDEX = 7;
	private final int URI_TRAVEL_LOCUS_INDEX = 12;
	private final int URI_TRAVEL_PLACE_INDEX = 13;
	/**
	 * The matcher is built once in the constructor and only read afterwards. db is set in
	 * onCreate, which the platform runs before routing any call here, and every method then shares
	 * this one connection.
	 */
	private UriMatcher mUriMatcher;
	private SQLiteDatabase db;

	private final String DB_NAME = "travel517";
	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade with the old number on existing
	 * installs, while new installs go straight through DBHelper.onCreate.
	 */
	private final int DB_VERSION = 2;

	public TravelProvider() {
		// Each path is registered without a wildcard, so only the bare table URI matches. A URI
		// with an extra segment, such as .../TABLE_USER/5, falls to the default branch of every
		// method.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_USER", URI_USER_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_TRAVEL", URI_TRAVEL_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_RECORD", URI_RECORD_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_TRACK", URI_TRACK_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TRACK_PHOTO", URI_PHOTO_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_PLACE", URI_PLACE_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_NOTIFY", URI_NOTIFY_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_MSG", URI_MSG_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_TRAVEL_LOCUS", URI_TRAVEL_LOCUS_INDEX);
		mUriMatcher.addURI("Travel517Authorities", "TABLE_TRAVEL_PLACE", URI_TRAVEL_PLACE_INDEX);
	}

	/**
	 * Deletes the rows of the matched table that fit selection, and a null selection removes them
	 * all. The count from db.delete is dropped and 0 is returned, so callers learn nothing about
	 * how many rows went.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (mUriMatcher.match(uri)) {

		case URI_USER_INDEX:
			db.delete("TABLE_USER", selection, selectionArgs);
			break;

		case URI_TRAVEL_INDEX:
			db.delete("TABLE_TRAVEL", selection, selectionArgs);
			break;

		case URI_RECORD_INDEX:
			db.delete("TABLE_RECORD", selection, selectionArgs);
			break;

		case URI_TRACK_INDEX:
			db.delete("TABLE_TRACK", selection, selectionArgs);
			break;

		case URI_PHOTO_INDEX:
			db.delete("TRACK_PHOTO", selection, selectionArgs);
			break;

		case URI_PLACE_INDEX:
			db.delete("TABLE_PLACE", selection, selectionArgs);
			break;

		case URI_NOTIFY_INDEX:
			db.delete("TABLE_NOTIFY", selection, selectionArgs);
			break;

		case URI_MSG_INDEX:
			db.delete("TABLE_MSG", selection, selectionArgs);
			break;

		case URI_TRAVEL_LOCUS_INDEX:
			db.delete("TABLE_TRAVEL_LOCUS", selection, selectionArgs);
			break;
			
		case URI_TRAVEL_PLACE_INDEX:
			db.delete("TABLE_TRAVEL_PLACE", selection, selectionArgs);
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Returns the URI's own string, not a MIME type, and never consults the matcher.
	 */
	@Override
	public String getType(Uri uri) {
		return uri.toString();
	}

	/**
	 * Inserts one row into the matched table and returns null, so the new row id is not reported;
	 * callers that need the row read it back with query.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (mUriMatcher.match(uri)) {

		case URI_USER_INDEX:
			db.insert("TABLE_USER", null, values);
			break;

		case URI_TRAVEL_INDEX:
			db.insert("TABLE_TRAVEL", null, values);
			break;

		case URI_RECORD_INDEX:
			db.insert("TABLE_RECORD", null, values);
			break;

		case URI_TRACK_INDEX:
			db.insert("TABLE_TRACK", null, values);
			break;

		case URI_PHOTO_INDEX:
			db.insert("TRACK_PHOTO", null, values);
			break;

		case URI_PLACE_INDEX:
			db.insert("TABLE_PLACE", null, values);
			break;

		case URI_NOTIFY_INDEX:
			db.insert("TABLE_NOTIFY", null, values);
			break;

		case URI_MSG_INDEX:
			db.insert("TABLE_MSG", null, values);
			break;

		case URI_TRAVEL_LOCUS_INDEX:
			db.insert("TABLE_TRAVEL_LOCUS", null, values);
			break;
			
		case URI_TRAVEL_PLACE_INDEX:
			db.insert("TABLE_TRAVEL_PLACE", null, values);
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Opening the writable database here runs DBHelper.onCreate on first use, and onUpgrade when
	 * the stored version is lower.
	 */
	@Override
	public boolean onCreate() {
		db = new DBHelper(getContext()).getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null when the URI matches no table, so callers must check for null.
		Cursor c = null;
		switch (mUriMatcher.match(uri)) {

		// In this branch and every other one except TABLE_TRAVEL_LOCUS, projection and sortOrder
		// are ignored. Every column comes back, and UserDAO.query relies on that when it looks up
		// each column by name.
		case URI_USER_INDEX:
			c = db.query("TABLE_USER", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_TRAVEL_INDEX:
			c = db.query("TABLE_TRAVEL", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_RECORD_INDEX:
			c = db.query("TABLE_RECORD", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_TRACK_INDEX:
			c = db.query("TABLE_TRACK", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_PHOTO_INDEX:
			c = db.query("TRACK_PHOTO", null, selection,
					selectionArgs, null, null, null);
			break;

		case URI_PLACE_INDEX:
			c = db.query("TABLE_PLACE", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_NOTIFY_INDEX:
			c = db.query("TABLE_NOTIFY", null, selection, selectionArgs,
					null, null, null);
			break;

		case URI_MSG_INDEX:
			c = db.query("TABLE_MSG", null, selection, selectionArgs,
					null, null, null);
			break;

		// The only branch that honours the caller's projection and sortOrder.
		case URI_TRAVEL_LOCUS_INDEX:
			c = db.query("TABLE_TRAVEL_LOCUS", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
			
		case URI_TRAVEL_PLACE_INDEX:
			c = db.query("TABLE_TRAVEL_PLACE", null, selection, selectionArgs,
					null, null, null);
			break;
		default:
			break;
		}
		return c;
	}

	/**
	 * Routes the same way as delete; the affected-row count from db.update is discarded and 0 is
	 * returned.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (mUriMatcher.match(uri)) {

		case URI_USER_INDEX:
			db.update("TABLE_USER", values, selection, selectionArgs);
			break;

		case URI_TRAVEL_INDEX:
			db.update("TABLE_TRAVEL", values, selection, selectionArgs);
			break;

		case URI_RECORD_INDEX:
			db.update("TABLE_RECORD", values, selection, selectionArgs);
			break;

		case URI_TRACK_INDEX:
			db.update("TABLE_TRACK", values, selection, selectionArgs);
			break;

		case URI_PHOTO_INDEX:
			db.update("TRACK_PHOTO", values, selection, selectionArgs);
			break;

		case URI_PLACE_INDEX:
			db.update("TABLE_PLACE", values, selection, selectionArgs);
			break;

		case URI_NOTIFY_INDEX:
			db.update("TABLE_NOTIFY", values, selection, selectionArgs);
			break;

		case URI_MSG_INDEX:
			db.update("TABLE_MSG", values, selection, selectionArgs);
			break;

		case URI_TRAVEL_LOCUS_INDEX:
			db.update("TABLE_TRAVEL_LOCUS", values, selection, selectionArgs);
			break;
			
		case URI_TRAVEL_PLACE_INDEX:
			db.update("TABLE_TRAVEL_PLACE", values, selection, selectionArgs);
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Non-static inner class, so it can read DB_NAME and DB_VERSION and call the provider's
	 * getContext.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The DAOs are created only for their createTableString results, and the ten tables
			// are created in this order on the database's first open.
			UserDAO userdao = new UserDAO(getContext());
			TravelDAO travelDAO = new TravelDAO(getContext());
			RecordDAO recordDAO = new RecordDAO(getContext());
			TrackDAO trackDAO  = new TrackDAO(getContext());
			TrackPhotoDAO trackPhotoDAO = new TrackPhotoDAO(getContext());
			TravelLocusDAO travelLocusDAO = new TravelLocusDAO(getContext());
			PlaceDAO placeDAO = new PlaceDAO(getContext());
			PlaceTravelDAO placeTravelDAO = new PlaceTravelDAO(getContext());
			NotifyDAO notifyDAO = new NotifyDAO(getContext());
			MsgDAO msgDAO = new MsgDAO(getContext());
			
			db.execSQL(userdao.createTableString());			
			db.execSQL(travelDAO.createTableString());
			db.execSQL(recordDAO.createTableString());
			db.execSQL(trackDAO.createTableString());
			db.execSQL(trackPhotoDAO.createTableString());
			db.execSQL(travelLocusDAO.createTableString());
			db.execSQL(placeDAO.createTableString());
			db.execSQL(placeTravelDAO.createTableString());
			db.execSQL(notifyDAO.createTableString());
			db.execSQL(msgDAO.createTableString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading from version 1 adds the wxUserId and wxName columns to TABLE_USER, the
			// same columns that UserDAO's create statement already holds for new installs.
			if (oldVersion < 2) {
				// Both ALTER statements commit together. If either one throws, the exception is
				// printed, setTransactionSuccessful is skipped, and endTransaction rolls both
				// back.
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE "
							+ "TABLE_USER"
							+ " ADD COLUMN " + "wxUserId"
							+ " text;");
					db.execSQL("ALTER TABLE "
							+ "TABLE_USER"
							+ " ADD COLUMN " + "wxName"
							+ " text;");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					System.out.print(e.toString());
				} finally {
					db.endTransaction();
				}
			}
		}
	}

}
