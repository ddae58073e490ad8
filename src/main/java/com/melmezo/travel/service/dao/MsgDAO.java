/*
 * Maps message entities to and from rows of TABLE_MSG through the app's ContentResolver at
 * URI_MSG, which the class inherits. createTableString and dropTable only build SQL text, while
 * the other methods each get a resolver from the stored context and send one insert, query, update
 * or delete to that URI. Each string field is a column name used in the schema, in the
 * ContentValues written and in the cursor columns read back, so one value governs all three.
 * insert skips ids already stored, and update overwrites every column of the rows it matches.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.MsgEntity;

import java.util.ArrayList;

public class MsgDAO extends BaseDAO {
	/**
	 * Used only to get a ContentResolver on each call; no other state is kept between calls.
	 */
	private Context context;
	/**
	 * Column names: each value is used as is in the CREATE TABLE text, as a ContentValues key and
	 * in getColumnIndex, so renaming one changes the schema and every read and write together.
	 */
	private String id = "id";
	private String toUserId = "toUserId";
	private String fromUserId = "fromUserId";
	private String title = "title";
	private String content = "content";
	private String voice = "voice";
	private String status = "status";
	private String cTime = "cTime";
	private String mTime = "mTime";
	private String lastReadTime = "lastReadTime";
	private String replyId = "replyId";
	private String sendbox = "sendbox";
	private String inbox = "inbox";
	private String type = "type";
	private String userName = "userName";
	private String userFace = "userFace";

	public MsgDAO(Context context) {
		this.context = context;
	}

	@Override
	public String createTableString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("TABLE_MSG");
		sb.append("(");
		// _id is a local autoincrement key kept apart from id, and id carries the UNIQUE
		// constraint, so the table refuses a second row with the same message id.
		sb.append("_id").append(" integer primary key AUTOINCREMENT,");
		sb.append(id).append(" text UNIQUE,");
		sb.append(toUserId).append(" text,");
		sb.append(fromUserId).append(" text,");
		sb.append(title).append(" text,");
		sb.append(content).append(" text,");
		sb.append(voice).append(" text,");
		sb.append(status).append(" text,");
		sb.append(cTime).append(" text,");
		sb.append(mTime).append(" text,");
		sb.append(lastReadTime).append(" text,");
		sb.append(replyId).append(" text,");
		sb.append(sendbox).append(" text,");
		sb.append(inbox).append(" text,");
		sb.append(type).append(" text,");
		sb.append(userName).append(" text,");
		sb.append(userFace).append(" text");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append("TABLE_MSG");
		return sb.toString();
	}

	/**
	 * Looks up the id first and inserts only when no row has it, so inserting message "42" a
	 * second time leaves the stored row as it was rather than refreshing its fields. The cast
	 * means any other BaseEntity subtype throws ClassCastException.
	 */
	public <T extends BaseEntity> void insert(T t) {
		MsgEntity entity = (MsgEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(toUserId, entity.getToUserId());
		values.put(fromUserId, entity.getFromUserId());
		values.put(title, entity.getTitle());
		values.put(content, entity.getContent());
		values.put(voice, entity.getVoice());
		values.put(status, entity.getStatus());
		values.put(cTime, entity.getcTime());
		values.put(mTime, entity.getmTime());
		values.put(lastReadTime, entity.getLastReadTime());
		values.put(replyId, entity.getReplyId());
		values.put(sendbox, entity.getSendbox());
		values.put(inbox, entity.getInbox());
		values.put(type, entity.getType());
		values.put(userName, entity.getUserName());
		values.put(userFace, entity.getUserFace());
		String condition = id + " = ?";
		String[] selectionArgs = new String[] { entity.getId() };
		Cursor cursor = contentResolver.query(URI_MSG, null, condition, selectionArgs, null);
		if (cursor.getCount() == 0) {
			contentResolver.insert(URI_MSG, values);
		}
		cursor.close();
	}

	/**
	 * Calls the single insert for each element in list order, so a repeated id is stored only at
	 * its first occurrence.
	 */
	public <T extends BaseEntity> void insert(ArrayList<T> t) {
		for (T msg : t) {
			insert(msg);
		}
	}

	public void delete(String condition, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(URI_MSG, condition, selectionArgs);
	}

	/**
	 * With three matching rows, moveToFirst positions on row one, moveToNext succeeds twice, its
	 * third call returns false, the cursor is closed and three entities return. No rows or a null
	 * cursor give an empty list. Pass null or a projection that has every column read below, since
	 * getColumnIndex returns -1 for a missing one.
	 */
	public ArrayList<MsgEntity> query(String[] projection, String condition, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(URI_MSG, projection, condition, selectionArgs, null);
		ArrayList<MsgEntity> msgList = new ArrayList<MsgEntity>();
		if(cursor != null) {
			if (cursor.getCount() < 1) {
				cursor.close();
				return msgList;
			}

			int row = cursor.getCount();
			if (row > 0) {
				cursor.moveToFirst();
			}

			while (true) {
				MsgEntity entity = new MsgEntity();
				entity.setId(cursor.getString(cursor.getColumnIndex(id)));
				entity.setToUserId(cursor.getString(cursor.getColumnIndex(toUserId)));
				entity.setFromUserId(cursor.getString(cursor.getColumnIndex(fromUserId)));
				entity.setTitle(cursor.getString(cursor.getColumnIndex(title)));
				entity.setContent(cursor.getString(cursor.getColumnIndex(content)));
				entity.setVoice(cursor.getString(cursor.getColumnIndex(voice)));
				entity.setStatus(cursor.getString(cursor.getColumnIndex(status)));
				entity.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
				entity.setmTime(cursor.getString(cursor.getColumnIndex(mTime)));
				entity.setLastReadTime(cursor.getString(cursor.getColumnIndex(lastReadTime)));
				entity.setReplyId(cursor.getString(cursor.getColumnIndex(replyId)));
				entity.setSendbox(cursor.getString(cursor.getColumnIndex(sendbox)));
				entity.setInbox(cursor.getString(cursor.getColumnIndex(inbox)));
				entity.setType(cursor.getString(cursor.getColumnIndex(type)));
				entity.setUserFace(cursor.getString(cursor.getColumnIndex(userFace)));
				entity.setUserName(cursor.getString(cursor.getColumnIndex(userName)));
				msgList.add(entity);
				if (cursor.moveToNext())
					continue;
				cursor.close();
				break;
			}
		}
		return msgList;
	}

	/**
	 * Every column, id included, is written from the entity, so a field left null in the entity is
	 * stored as null on each row the condition matches.
	 */
	public <T extends BaseEntity> void update(T t, String condition, String[] selectionArgs) {
		MsgEntity entity = (MsgEntity) t;
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(toUserId, entity.getToUserId());
		values.put(fromUserId, entity.getFromUserId());
		values.put(title, entity.getTitle());
		values.put(content, entity.getContent());
		values.put(voice, entity.getVoice());
		values.put(status, entity.getStatus());
		values.put(cTime, entity.getcTime());
		values.put(mTime, entity.getmTime());
		values.put(lastReadTime, entity.getLastReadTime());
		values.put(replyId, entity.getReplyId());
		values.put(sendbox, entity.getSendbox());
		values.put(inbox, entity.getInbox());
		values.put(type, entity.getType());
		values.put(userName, entity.getUserName());
		values.put(userFace, entity.getUserFace());
		contentResolver.update(URI_MSG, values, condition, selectionArgs);
	}

	/**
	 * Sets only the status column to "1" on every matching row; all other columns keep their
	 * values.
	 */
	public void setIgnore(String condition, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(status, "1");
		contentResolver.update(URI_MSG, values, condition, selectionArgs);
	}

}
