/*
 * Maps photo records between TrackPhotoEntity objects and rows of the TRACK_PHOTO table, reaching
 * the data through the ContentResolver of the given Context at URI_PHOTO instead of opening a
 * database itself. The same column-name strings build the CREATE TABLE statement, key the
 * ContentValues on insert and update, and name the cursor columns on query, so the three paths
 * stay aligned only while they share those fields. Writes copy all twelve entity fields, and reads
 * build a new entity for each cursor row and return them in a list.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;

import java.util.ArrayList;

public class TrackPhotoDAO extends BaseDAO {


	/**
	 * Kept for the life of the DAO; each operation asks it for a ContentResolver at call time
	 * rather than holding one.
	 */
	private Context context;

	public TrackPhotoDAO(Context context) {
		this.context = context;
	}

	/**
	 * Column names. Each field is both a schema column and the key used to read or write it, so
	 * changing a value changes the layout and every access together. A table that already exists
	 * keeps its old names, because the create statement uses IF NOT EXISTS.
	 */
	private String id = "id";
    private String trackId = "trackId";
    private String bTime = "bTime";

    private String pic = "pic";
    private String lat = "lat";
    private String lng= "lng";
    
    private String travelId = "travelId";
    private String recordId = "recordId";
    private String cTime = "cTime";
    
    private String readCount = "readCount";
    private String commentCount = "commentCount";
    private String recommendCount = "recommendCount";
    
    
	@Override
	public String createTableString() {
		StringBuffer table = new StringBuffer();
		table.append("CREATE TABLE IF NOT EXISTS ");
        table.append("TRACK_PHOTO");
        table.append("(");
        // _id is a row key that SQLite generates, separate from the text id column below. id has
        // no UNIQUE constraint here, so inserting the same photo twice leaves two rows.
        table.append("_id").append(" integer primary key AUTOINCREMENT,");
        table.append(id).append(" text,");
        table.append(trackId).append(" text,");
        table.append(bTime).append(" text,");
        table.append(pic).append(" text,");
        table.append(lat).append(" text,");
        table.append(lng).append(" text,");
        table.append(travelId).append(" text,");
        table.append(recordId).append(" text,");
        table.append(cTime).append(" text,");
        table.append(readCount).append(" text,");
        table.append(commentCount).append(" text,");
        table.append(recommendCount).append(" text");
        table.append(");");
        return table.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer table = new StringBuffer();
		table.append("DROP TABLE IF EXISTS ");
		table.append("TRACK_PHOTO");
		return table.toString();
	}

	@Override
	public <T extends BaseEntity> void insert(T entity) {
		TrackPhotoEntity trackRecordEntity = (TrackPhotoEntity) entity;
		ContentResolver contentResolver = context.getContentResolver();  
	    ContentValues values = new ContentValues();
	    values.put(id, trackRecordEntity.getId());
	    values.put(trackId, trackRecordEntity.getTrackId());
	    values.put(bTime, trackRecordEntity.getbTime());
	    values.put(pic, trackRecordEntity.getPic());
	    values.put(lat, trackRecordEntity.getLat());
	    values.put(lng, trackRecordEntity.getLng());
	    values.put(travelId, trackRecordEntity.getTravelId());
	    values.put(recordId, trackRecordEntity.getRecordId());

	    values.put(cTime, trackRecordEntity.getcTime());
	    values.put(readCount, trackRecordEntity.getReadCount());
	    values.put(commentCount, trackRecordEntity.getCommentCount());
	    values.put(recommendCount, trackRecordEntity.getRecommendCount());
	    
	    // Always adds a new row, without checking for an existing row that has the same id.
	    contentResolver.insert(URI_PHOTO, values); 
	}

	@Override
	public <T extends BaseEntity> void insert(
			ArrayList<T> entitys) {
		// Inserts one row per element in list order. An empty list writes nothing, and a null list
		// throws NullPointerException.
		for(T entity : entitys){
			insert(entity);
		}
	}

	@Override
	public void delete(String selection, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();  
        // The selection and its arguments go to the provider unchanged, so the caller owns the
        // WHERE clause and its placeholders.
        contentResolver.delete(URI_PHOTO, selection, selectionArgs);
	}


	@Override
	public ArrayList<TrackPhotoEntity> query(String[] columns, 
			String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();  
        int offset = 0;

        // columns must be null or name every column read in the loop below, because getColumnIndex
        // returns -1 for a column that is not in the projection.
        Cursor cursor = contentResolver.query(URI_PHOTO, columns, selection, selectionArgs, null);
        
        ArrayList<TrackPhotoEntity> results = new ArrayList<TrackPhotoEntity>();
		if(cursor != null) {
			// A null cursor, or one with no rows, yields an empty list. The empty cursor is closed
			// here because the loop below is skipped.
			if(cursor.getCount() < 1) {
				cursor.close();
			}
			else {
				// In this branch the count is at least one, so the check always passes and the
				// cursor sits on the first row before the do-while reads it.
				if(cursor.getCount() > offset) {
					cursor.moveToFirst();
				}
                do {
                	TrackPhotoEntity record = new TrackPhotoEntity();
                	// Every column, including the counts and coordinates, is stored as text and
                	// read back with getString.
                	record.setId(cursor.getString(cursor.getColumnIndex(id)));
                	record.setTrackId(cursor.getString(cursor.getColumnIndex(trackId)));
                	record.setbTime(cursor.getString(cursor.getColumnIndex(bTime)));
                	record.setPic(cursor.getString(cursor.getColumnIndex(pic)));
                	record.setLat(cursor.getString(cursor.getColumnIndex(lat)));
                	record.setLng(cursor.getString(cursor.getColumnIndex(lng)));
                	record.setTravelId(cursor.getString(cursor.getColumnIndex(travelId)));
                	record.setRecordId(cursor.getString(cursor.getColumnIndex(recordId)));
                	record.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
                	record.setReadCount(cursor.getString(cursor.getColumnIndex(readCount)));
                	record.setCommentCount(cursor.getString(cursor.getColumnIndex(commentCount)));
                	record.setRecommendCount(cursor.getString(cursor.getColumnIndex(recommendCount)));
                	results.add(record);
                } while(cursor.moveToNext());
                cursor.close();
            }
        }
        return results;
	}

	@Override
	public <T extends BaseEntity> void update(
			T entity, String selection, String[] selectionArgs) {
		 // Writes all twelve columns, id included, to every row the selection matches, so any
		 // field that is null on the entity replaces the stored value with null.
		 TrackPhotoEntity trackRecordEntity = (TrackPhotoEntity) entity;
		 ContentResolver contentResolver = context.getContentResolver();  
	     ContentValues values = new ContentValues();
	     values.put(id, trackRecordEntity.getId());
	     values.put(trackId, trackRecordEntity.getTrackId());
	     values.put(bTime, trackRecordEntity.getbTime());
	     values.put(pic, trackRecordEntity.getPic());
	     values.put(lat, trackRecordEntity.getLat());
	     values.put(lng, trackRecordEntity.getLng());
	     values.put(travelId, trackRecordEntity.getTravelId());
	     values.put(recordId, trackRecordEntity.getRecordId());

	     values.put(cTime, trackRecordEntity.getcTime());
	     values.put(readCount, trackRecordEntity.getReadCount());
	     values.put(commentCount, trackRecordEntity.getCommentCount());
	     values.put(recommendCount, trackRecordEntity.getRecommendCount());
	     contentResolver.update(URI_PHOTO, values, selection, selectionArgs);
	}

}
