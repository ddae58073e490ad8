/*
 * Stores trip records from TravelEntity objects in TABLE_TRAVEL through the ContentResolver at
 * URI_TRAVEL, and rebuilds them from query cursors. The single-row insert works as an upsert keyed
 * on the text id column, which the schema marks UNIQUE. It looks up that id, inserts when no row
 * exists, and otherwise overwrites the stored row only when its integer state column allows it.
 * The batch insert goes through that upsert, update writes every column to whatever rows a
 * caller's selection matches, and getOne takes the first result of query. One set of column-name
 * fields serves the schema, both write paths and the reads.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.TravelEntity;

import java.util.ArrayList;

public class TravelDAO extends BaseDAO {


	/**
	 * Each operation gets a ContentResolver from this context at call time; no resolver or cursor
	 * is kept between calls.
	 */
	private Context context;

	public TravelDAO(Context context) {
		this.context = context;
	}

    /**
     * Thirty-one column names shared by createTableString, insert, update and query. state is the
     * only column declared integer; all the others are text.
     */
    private String id = "id";
    private String localId = "localId";
    private String userId = "userId";
    private String blogId = "blogId";
    private String placeId = "placeId";
    private String title = "title";
    private String info = "info";
    private String cover = "cover";
    private String sound = "sound";
    private String track = "track";
    private String cTime = "cTime";
    private String mTime = "mTime";
    private String oTime = "oTime";
    private String dTime = "dTime";
    private String dayCount = "dayCount";
    private String photoCount = "photoCount";
    private String textCount = "textCount";
    private String voiceCount = "voiceCount";
    private String videoCount = "videoCount";
    private String placeCount = "placeCount";
    private String readCount = "readCount";
    private String commentCount = "commentCount";
    private String recommendCount = "recommendCount";
    private String fromApp = "fromApp";
    private String device = "device";
    private String type = "type";
    private String status = "status";
    private String level = "level";
    private String userName = "userName";
    private String userFace = "userFace";
    private String state = "state";
    
	@Override
	public String createTableString() {
		StringBuffer table = new StringBuffer();
		table.append("CREATE TABLE IF NOT EXISTS ");
        table.append("TABLE_TRAVEL");
        table.append("(");
        // _id is an autoincrementing row key kept apart from the text id, which is the key the
        // upsert and most selections use.
        table.append("_id").append(" integer primary key AUTOINCREMENT,");
        // UNIQUE lets the database refuse a second row with an id it already holds. insert checks
        // for the id first and turns a repeat into an update.
        table.append(id).append(" text UNIQUE,");
        table.append(localId).append(" text,");
        table.append(userId).append(" text,");
        table.append(blogId).append(" text,");
        table.append(placeId).append(" text,");
        table.append(title).append(" text,");
        table.append(info).append(" text,");
        table.append(cover).append(" text,");
        table.append(sound).append(" text,");
        table.append(track).append(" text,");
        table.append(cTime).append(" text,");
        table.append(mTime).append(" text,");
        table.append(oTime).append(" text,");
        table.append(dTime).append(" text,");
        table.append(dayCount).append(" text,");
        table.append(photoCount).append(" text,");
        table.append(textCount).append(" text,");
        table.append(voiceCount).append(" text,");
        table.append(videoCount).append(" text,");
        table.append(placeCount).append(" text,");
        table.append(readCount).append(" text,");
        table.append(commentCount).append(" text,");
        table.append(recommendCount).append(" text,");
        table.append(fromApp).append(" text,");
        table.append(device).append(" text,");
        table.append(type).append(" text,");
        table.append(status).append(" text,");
        table.append(level).append(" text,");
        table.append(userName).append(" text,");
        table.append(userFace).append(" text,");
        // state is an integer column so that the upsert can read it with getInt and compare it
        // with plain numbers.
        table.append(state).append(" integer");
        table.append(");");
        return table.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer table = new StringBuffer();
		table.append("DROP TABLE IF EXISTS ");
		table.append("TABLE_TRAVEL");
		return table.toString();
	}

	@Override
	public <T extends BaseEntity> void insert(
			T entity) {
		// The type parameter T is only bounded by BaseEntity; the cast
		// fails with ClassCastException for any other entity type.
		TravelEntity travelEntity = (TravelEntity) entity;
		 ContentResolver contentResolver = context.getContentResolver();
         // All 31 values are gathered before the lookup, so the insert branch and the update
         // branch write the same data.
         ContentValues values = new ContentValues();
         values.put(id, travelEntity.getId());
         values.put(localId, travelEntity.getLocalId());
         values.put(userId, travelEntity.getUserId());
         values.put(blogId, travelEntity.getBlogId());
         values.put(placeId, travelEntity.getPlaceId());
         values.put(title, travelEntity.getTitle());
         values.put(info, travelEntity.getInfo());
         values.put(cover, travelEntity.getCover());
         values.put(sound, travelEntity.getSound());
         values.put(track, travelEntity.getTrack());
         values.put(cTime, travelEntity.getcTime());
         values.put(mTime, travelEntity.getmTime());
         values.put(oTime, travelEntity.getoTime());
         values.put(dTime, travelEntity.getdTime());
         values.put(dayCount, travelEntity.getDayCount());
         values.put(photoCount, travelEntity.getPhotoCount());
         values.put(textCount, travelEntity.getTextCount());
         values.put(voiceCount, travelEntity.getVoiceCount());
         values.put(videoCount, travelEntity.getVideoCount());
         values.put(placeCount, travelEntity.getPlaceCount());
         values.put(readCount, travelEntity.getReadCount());
         values.put(commentCount, travelEntity.getCommentCount());
         values.put(recommendCount, travelEntity.getRecommendCount());
         values.put(fromApp, travelEntity.getFromApp());
         values.put(device, travelEntity.getDevice());
         values.put(type, travelEntity.getType());
         values.put(status, travelEntity.getStatus());
         values.put(level, travelEntity.getLevel());
         values.put(userName, travelEntity.getUserName());
         values.put(userFace, travelEntity.getUserFace());
         values.put(state, travelEntity.getState());


         // Looks up the stored row by id alone, with a null projection so that every column, state
         // included, is available.
         Cursor cursor = contentResolver.query(URI_TRAVEL, null, "id = ?", new String[]{travelEntity.getId()},null);
        // No row has this id, so the entity is inserted as it stands, with whatever state it
        // carries.
        if(cursor.getCount() == 0){
            contentResolver.insert(URI_TRAVEL, values);	
        }else{
        	// Because id is UNIQUE, at most one row can match, so the first row is the stored
        	// copy.
        	cursor.moveToFirst();
        	// Example: when a stored row has state 0, the update replaces every column, state
        	// included, with the incoming values. A row with state 2 keeps all its columns, and
        	// the incoming entity is dropped without any error.
        	int oldState = cursor.getInt(cursor.getColumnIndex(state));
        	// rows already in state 1, 2 or 3 (changed on the phone) are left untouched
	        if((oldState != 1) && oldState != 2 && oldState != 3){
	        	contentResolver.update(URI_TRAVEL, values, "id = ?", new String[]{travelEntity.getId()});
	        }
        }
        // The cursor is closed on both branches, after the insert or update has run.
        cursor.close();
	}

	@Override
	public <T extends BaseEntity> void insert(
			ArrayList<T> entitys) {
		// Each entity goes through the single-row upsert, so rows in state 1, 2 or 3 are skipped one
		// by one rather than failing the batch.
		for(T entity : entitys){
			insert(entity);
		}
	}

	@Override
	public void delete(String selection, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
        // The caller's selection goes to the provider unchanged; the rows are removed whatever
        // their state.
        contentResolver.delete(URI_TRAVEL, selection, selectionArgs);
	}

	@Override
	public ArrayList<TravelEntity> query(String[] columns,
			String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
        int offset = 0;
        Cursor cursor = null;
        // columns must be null or include every name read below, because getColumnIndex returns -1
        // for a column outside the projection.
        cursor = contentResolver.query(URI_TRAVEL,columns, selection, selectionArgs,null);
        ArrayList<TravelEntity> results = new ArrayList<TravelEntity>();
        if(cursor != null) {
			// A null cursor, or one with no rows, gives an empty list. Only the empty cursor needs
			// closing here, because the loop is skipped.
			if(cursor.getCount() < 1) {
				cursor.close();
			}
			else {
				// The count is at least one in this branch, so the cursor always moves to the
				// first row before the do-while reads from it.
				if(cursor.getCount() > offset) {
					cursor.moveToFirst();
				}
                do {
                    TravelEntity unit = new TravelEntity();
                    unit.setId(cursor.getString(cursor.getColumnIndex(id)));
                    unit.setLocalId(cursor.getString(cursor.getColumnIndex(localId)));
                    unit.setUserId(cursor.getString(cursor.getColumnIndex(userId)));
                    unit.setBlogId(cursor.getString(cursor.getColumnIndex(blogId)));
                    unit.setPlaceId(cursor.getString(cursor.getColumnIndex(placeId)));
                    unit.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    unit.setInfo(cursor.getString(cursor.getColumnIndex(info)));
                    unit.setCover(cursor.getString(cursor.getColumnIndex(cover)));
                    unit.setSound(cursor.getString(cursor.getColumnIndex(sound)));
                    unit.setTrack(cursor.getString(cursor.getColumnIndex(track)));
                    unit.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
                    unit.setmTime(cursor.getString(cursor.getColumnIndex(mTime)));
                    unit.setoTime(cursor.getString(cursor.getColumnIndex(oTime)));
                    unit.setdTime(cursor.getString(cursor.getColumnIndex(dTime)));
                    unit.setDayCount(cursor.getString(cursor.getColumnIndex(dayCount)));
                    unit.setPhotoCount(cursor.getString(cursor.getColumnIndex(photoCount)));
                    unit.setTextCount(cursor.getString(cursor.getColumnIndex(textCount)));
                    unit.setVoiceCount(cursor.getString(cursor.getColumnIndex(voiceCount)));
                    unit.setVideoCount(cursor.getString(cursor.getColumnIndex(videoCount)));
                    unit.setPlaceCount(cursor.getString(cursor.getColumnIndex(placeCount)));
                    unit.setReadCount(cursor.getString(cursor.getColumnIndex(readCount)));
                    unit.setCommentCount(cursor.getString(cursor.getColumnIndex(commentCount)));
                    unit.setRecommendCount(cursor.getString(cursor.getColumnIndex(recommendCount)));
                    unit.setFromApp(cursor.getString(cursor.getColumnIndex(fromApp)));
                    unit.setDevice(cursor.getString(cursor.getColumnIndex(device)));
                    unit.setType(cursor.getString(cursor.getColumnIndex(type)));
                    unit.setStatus(cursor.getString(cursor.getColumnIndex(status)));
                    unit.setLevel(cursor.getString(cursor.getColumnIndex(level)));
                    unit.setUserName(cursor.getString(cursor.getColumnIndex(userName)));
                    unit.setUserFace(cursor.getString(cursor.getColumnIndex(userFace)));
                    // state is the only field read with getInt, to match its integer column; every
                    // other value comes back as a string.
                    unit.setState(cursor.getInt(cursor.getColumnIndex(state)));
                    results.add(unit);
                } while(cursor.moveToNext());
                cursor.close();
            }
        }
        return results;
	}

	@Override
	public <T extends BaseEntity> void update(
			T entity, String selection, String[] selectionArgs) {
		// Unlike insert, this path makes no state check. Every row the selection matches is
		// overwritten with all 31 values, whatever its state.
		TravelEntity travelEntity = (TravelEntity) entity;
		ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(id, travelEntity.getId());
        values.put(localId, travelEntity.getLocalId());
        values.put(userId, travelEntity.getUserId());
        values.put(blogId, travelEntity.getBlogId());
        values.put(placeId, travelEntity.getPlaceId());
        values.put(title, travelEntity.getTitle());
        values.put(info, travelEntity.getInfo());
        values.put(cover, travelEntity.getCover());
        values.put(sound, travelEntity.getSound());
        values.put(track, travelEntity.getTrack());
        values.put(cTime, travelEntity.getcTime());
        values.put(mTime, travelEntity.getmTime());
        values.put(oTime, travelEntity.getoTime());
        values.put(dTime, travelEntity.getdTime());
        values.put(dayCount, travelEntity.getDayCount());
        values.put(photoCount, travelEntity.getPhotoCount());
        values.put(textCount, travelEntity.getTextCount());
        values.put(voiceCount, travelEntity.getVoiceCount());
        values.put(videoCount, travelEntity.getVideoCount());
        values.put(placeCount, travelEntity.getPlaceCount());
        values.put(readCount, travelEntity.getReadCount());
        values.put(commentCount, travelEntity.getCommentCount());
        values.put(recommendCount, travelEntity.getRecommendCount());
        values.put(fromApp, travelEntity.getFromApp());
        values.put(device, travelEntity.getDevice());
        values.put(type, travelEntity.getType());
        values.put(status, travelEntity.getStatus());
        values.put(level, travelEntity.getLevel());
        values.put(userName, travelEntity.getUserName());
        values.put(userFace, travelEntity.getUserFace());
        values.put(state, travelEntity.getState());
        contentResolver.update(URI_TRAVEL, values, selection, selectionArgs);
	}

	@Override
	public TravelEntity getOne(String[] columns, String selection, String[] selectionArgs){
		// No sort order is requested, so "first" is the first row in whatever order the provider
		// returns.
		ArrayList<TravelEntity> temps = query(columns, selection, selectionArgs, null);
		TravelEntity entity = null;
		// An empty result returns null, so callers must check for it. When several rows match,
		// only the first is returned and the rest are discarded.
		if(temps.size() != 0){
			entity = temps.get(0);
		}

		return entity;
	}
}
