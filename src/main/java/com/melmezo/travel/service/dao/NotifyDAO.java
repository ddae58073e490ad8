/*
 * Stores notification entities in TABLE_NOTIFY through the ContentResolver at URI_NOTIFY, with
 * each string field naming a column in the schema, in the ContentValues written and in the cursor
 * reads. The single insert writes at once, while the list insert first queries by id and calls it
 * only for ids not yet stored, then passes any attached RecordEntity to a new RecordDAO. query
 * turns the cursor into NotifyEntity objects, update rewrites every column of matching rows, and
 * setIgnore changes status alone.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.RecordEntity;

import java.util.ArrayList;

public class NotifyDAO extends BaseDAO {
	/**
	 * Used only to get a ContentResolver and to build the RecordDAO for attached records.
	 */
	private Context context;
	private String id = "id";
	private String fromUserId = "fromUserId";
	private String toUserId = "toUserId";
	private String action = "action";
	private String recordId = "recordId";
	private String commentId = "commentId";
	private String info = "info";
	private String cTime = "cTime";
	private String status = "status";
	private String title = "title";
	private String pic = "pic";
	private String userName = "userName";
	private String userFace = "userFace";

	public NotifyDAO(Context context) {
		this.context = context;
	}

	@Override
	public String createTableString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("TABLE_NOTIFY");
		sb.append("(");
		sb.append("_id").append(" integer primary key AUTOINCREMENT,");
		// id is UNIQUE while _id is the local autoincrement key, so the table refuses a second row
		// with the same notification id.
		sb.append(id).append(" text UNIQUE,");
		sb.append(fromUserId).append(" text,");
		sb.append(toUserId).append(" text,");
		sb.append(action).append(" text,");
		sb.append(recordId).append(" text,");
		sb.append(commentId).append(" text,");
		sb.append(info).append(" text,");
		sb.append(cTime).append(" text,");
		sb.append(status).append(" text,");
		sb.append(title).append(" text,");
		sb.append(pic).append(" text,");
		sb.append(userName).append(" text,");
		sb.append(userFace).append(" text");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append("TABLE_NOTIFY");
		return sb.toString();
	}

	/**
	 * Writes with no lookup by id; the list overload does that check before calling this.
	 */
	public <T extends BaseEntity> void insert(T t) {
		NotifyEntity entity = (NotifyEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(fromUserId, entity.getFromUserId());
		values.put(toUserId, entity.getToUserId());
		values.put(action, entity.getAction());
		values.put(recordId, entity.getRecordId());
		values.put(commentId, entity.getCommentId());
		values.put(info, entity.getInfo());
		values.put(cTime, entity.getcTime());
		values.put(status, entity.getStatus());
		values.put(title, entity.getTitle());
		values.put(pic, entity.getPic());
		values.put(userName, entity.getUserName());
		values.put(userFace, entity.getUserFace());
		contentResolver.insert(URI_NOTIFY, values);
	}

	public <T extends BaseEntity> void insert(ArrayList<T> t) {
		for (T notify : t) {
			// Deduplicates by id through query: for a list with ids "7" and "7", the first is
			// inserted, and the second query then finds one row and skips it.
			String condition = id + " = ?";
			String[] selectionArgs = new String[] { ((NotifyEntity) notify)
					.getId() };
			ArrayList<NotifyEntity> list = query(null, condition,
					selectionArgs, null);
			if (list.size() == 0) {
				insert(notify);
			}
			// The attached record is passed on whether or not the notification was new, so
			// RecordDAO.insert runs each time that notification appears in a list.
			RecordEntity recordEntity = ((NotifyEntity) notify).getRecord();
			if (null != recordEntity) {
				// An exception from the record insert is caught here, so the loop goes on with the
				// other notifications.
				try {
					RecordDAO recordDAO = new RecordDAO(context);
					recordDAO.insert(recordEntity);
				} catch (Exception e) {

				}
			}
		}
	}

	public void delete(String condition, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(URI_NOTIFY, condition, selectionArgs);
	}

	public ArrayList<NotifyEntity> query(String[] projection,
			String condition, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
		// sortOrder is passed to the resolver, so the list comes back in that order.
		Cursor cursor = contentResolver.query(URI_NOTIFY, projection, condition,
				selectionArgs, sortOrder);
		ArrayList<NotifyEntity> notifyList = new ArrayList<NotifyEntity>();
		// A null cursor or one with no rows gives an empty list; an empty cursor is closed before
		// returning.
		if(cursor != null) {
			if (cursor.getCount() < 1) {
				cursor.close();
				return notifyList;
			}

			int row = cursor.getCount();
			if (row > 0) {
				cursor.moveToFirst();
			}

			// Each pass reads the current row and then moves on; when moveToNext returns false
			// after the last row, the cursor is closed and the loop ends, so n rows give n
			// entities in cursor order.
			while (true) {
				NotifyEntity entity = new NotifyEntity();
				entity.setId(cursor.getString(cursor.getColumnIndex(id)));
				entity.setFromUserId(cursor.getString(cursor
						.getColumnIndex(fromUserId)));
				entity.setToUserId(cursor.getString(cursor
						.getColumnIndex(toUserId)));
				entity.setAction(cursor.getString(cursor.getColumnIndex(action)));
				entity.setRecordId(cursor.getString(cursor
						.getColumnIndex(recordId)));
				entity.setCommentId(cursor.getString(cursor
						.getColumnIndex(commentId)));
				entity.setInfo(cursor.getString(cursor.getColumnIndex(info)));
				entity.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
				entity.setStatus(cursor.getString(cursor.getColumnIndex(status)));
				entity.setTitle(cursor.getString(cursor.getColumnIndex(title)));
				entity.setPic(cursor.getString(cursor.getColumnIndex(pic)));
				entity.setUserName(cursor.getString(cursor.getColumnIndex(userName)));
				entity.setUserFace(cursor.getString(cursor.getColumnIndex(userFace)));
				notifyList.add(entity);
				if (cursor.moveToNext())
					continue;
				cursor.close();
				break;
			}
		}
		return notifyList;
	}

	/**
	 * Every column, id included, is written from the entity, so a field left null is stored as
	 * null on each matching row.
	 */
	public <T extends BaseEntity> void update(T t, String condition,
			String[] selectionArgs) {
		NotifyEntity entity = (NotifyEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(fromUserId, entity.getFromUserId());
		values.put(toUserId, entity.getToUserId());
		values.put(action, entity.getAction());
		values.put(recordId, entity.getRecordId());
		values.put(commentId, entity.getCommentId());
		values.put(info, entity.getInfo());
		values.put(cTime, entity.getcTime());
		values.put(status, entity.getStatus());
		values.put(title, entity.getTitle());
		values.put(pic, entity.getPic());
		values.put(userName, entity.getUserName());
		values.put(userFace, entity.getUserFace());
		contentResolver.update(URI_NOTIFY, values, condition, selectionArgs);
	}

	/**
	 * Sets only status to "1" on every row the condition matches.
	 */
	public void setIgnore(String condition, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(status, "1");
		contentResolver.update(URI_NOTIFY, values, condition, selectionArgs);
	}

}
