/*
 * Stores place entities in TABLE_PLACE through the ContentResolver at URI_PLACE, using each string
 * field as a column name in the schema, in the ContentValues written and in the cursor reads. id
 * has no UNIQUE constraint and insert does no lookup, so each call adds a row. query rebuilds a
 * PlaceEntity from each returned row, and update rewrites all six columns of the rows it matches.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.PlaceEntity;

import java.util.ArrayList;

public class PlaceDAO extends BaseDAO {
	private Context context;
	/**
	 * Column names: each value is used in the CREATE TABLE text, as a ContentValues key and in
	 * getColumnIndex, so changing one changes all three.
	 */
	private String id = "id";
	private String title = "title";
	private String cover = "cover";
	private String evaluate = "evaluate";
	private String travelCount = "travelCount";
	private String photoCount = "photoCount";

	public PlaceDAO(Context context) {
		this.context = context;
	}

	@Override
	public String createTableString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("TABLE_PLACE");
		sb.append("(");
		sb.append("_id").append(" integer primary key AUTOINCREMENT,");
		// No UNIQUE constraint here, so the same place id can fill several rows.
		sb.append(id).append(" text,");
		sb.append(title).append(" text,");
		sb.append(cover).append(" text,");
		sb.append(evaluate).append(" text,");
		sb.append(travelCount).append(" text,");
		sb.append(photoCount).append(" text");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append("TABLE_PLACE");
		return sb.toString();
	}

	public <T extends BaseEntity> void insert(T t) {
		PlaceEntity entity = (PlaceEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(title, entity.getTitle());
		values.put(cover, entity.getCover());
		values.put(evaluate, entity.getEvaluate());
		values.put(travelCount, entity.getTravelCount());
		values.put(photoCount, entity.getPhotoCount());
		contentResolver.insert(URI_PLACE, values);
	}

	/**
	 * Each element becomes its own row in list order; a list holding id "3" twice stores two rows
	 * for it.
	 */
	public <T extends BaseEntity> void insert(ArrayList<T> t) {
		for (T place : t) {
			insert(place);
		}
	}

	public void delete(String condition, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(URI_PLACE, condition, selectionArgs);
	}

	/**
	 * A null or empty cursor gives an empty list; otherwise there is one PlaceEntity per row in
	 * cursor order, and the cursor is closed after the last row. travelCount and photoCount come
	 * back as strings, as the schema declares them text.
	 */
	public ArrayList<PlaceEntity> query(String[] projection, String condition, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(URI_PLACE, projection, condition, selectionArgs, null);
		ArrayList<PlaceEntity> placeList = new ArrayList<PlaceEntity>();
		if(cursor != null) {
			if (cursor.getCount() < 1) {
				cursor.close();
				return placeList;
			}

			int row = cursor.getCount();
			if (row > 0) {
				cursor.moveToFirst();
			}

			while (true) {
				PlaceEntity entity = new PlaceEntity();
				entity.setId(cursor.getString(cursor.getColumnIndex(id)));
				entity.setTitle(cursor.getString(cursor.getColumnIndex(title)));
				entity.setCover(cursor.getString(cursor.getColumnIndex(cover)));
				entity.setEvaluate(cursor.getString(cursor
						.getColumnIndex(evaluate)));
				entity.setTravelCount(cursor.getString(cursor.getColumnIndex(travelCount)));
				entity.setPhotoCount(cursor.getString(cursor.getColumnIndex(photoCount)));
				placeList.add(entity);
				if (cursor.moveToNext())
					continue;
				cursor.close();
				break;
			}
		}
		return placeList;
	}

	/**
	 * Every column, id included, is written from the entity, so a field left null is stored as
	 * null on each matching row.
	 */
	public <T extends BaseEntity> void update(T t, String condition, String[] selectionArgs) {
		PlaceEntity entity = (PlaceEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(title, entity.getTitle());
		values.put(cover, entity.getCover());
		values.put(evaluate, entity.getEvaluate());
		values.put(travelCount, entity.getTravelCount());
		values.put(photoCount, entity.getPhotoCount());
		contentResolver.update(URI_PLACE, values, condition, selectionArgs);
	}
}
