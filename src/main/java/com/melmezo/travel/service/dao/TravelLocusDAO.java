/*
 * Stores location-trace points, each made of an id, a travelId, an altitude, a cTime and a lat/lng
 * pair, as rows of TABLE_TRAVEL_LOCUS through the ContentResolver at URI_TRAVEL_LOCUS. Schema,
 * writes and reads all use the same column-name fields. Inserts always append a row, the batch
 * form inserts one element at a time, and update and delete hand the caller's selection to the
 * provider. query turns each cursor row into a new TravelLocusEntity and forwards the caller's
 * sortOrder.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.TravelLocusEntity;

import java.util.ArrayList;

public class TravelLocusDAO extends BaseDAO {


	private Context context;

	public TravelLocusDAO(Context context) {
		this.context = context;
	}

	/**
	 * Column names. All six are stored as text, so altitude and the coordinates come back as
	 * strings.
	 */
	private String id = "id";
    private String travelId = "travelId";
    private String altitude = "altitude";

    private String cTime = "cTime";
    private String lat = "lat";
    private String lng = "lng";
    
    
	@Override
	public String createTableString() {
		StringBuffer table = new StringBuffer();
		table.append("CREATE TABLE IF NOT EXISTS ");
        table.append("TABLE_TRAVEL_LOCUS");
        table.append("(");
        // _id autoincrements, and id is not unique here, so points that share an id build up as
        // separate rows.
        table.append("_id").append(" integer primary key AUTOINCREMENT,");
        table.append(id).append(" text,");
        table.append(travelId).append(" text,");
        table.append(altitude).append(" text,");
        table.append(cTime).append(" text,");
        table.append(lat).append(" text,");
        table.append(lng).append(" text");
        table.append(");");
        return table.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer table = new StringBuffer();
		table.append("DROP TABLE IF EXISTS ");
		table.append("TABLE_TRAVEL_LOCUS");
		return table.toString();
	}

	@Override
	public <T extends BaseEntity> void insert(
			T entity) {
		TravelLocusEntity travelLocusEntity = (TravelLocusEntity) entity;
		 ContentResolver contentResolver = context.getContentResolver();
	     ContentValues values = new ContentValues();
	     values.put(id, travelLocusEntity.getId());
	     values.put(travelId, travelLocusEntity.getTravelId());
	     values.put(altitude, travelLocusEntity.getAltitude());
	     values.put(cTime, travelLocusEntity.getcTime());
	     values.put(lat, travelLocusEntity.getLat());
	     values.put(lng, travelLocusEntity.getLng());
	     // Each call is one provider insert, so a batch of n points makes n separate inserts.
	     contentResolver.insert(URI_TRAVEL_LOCUS, values);
	}

	@Override
	public <T extends BaseEntity> void insert(
			ArrayList<T> entitys) {
		// Elements are inserted in list order. An empty list writes nothing, and a null list
		// throws NullPointerException.
		for(T entity: entitys){
			insert(entity);
		}
	}

	@Override
	public void delete(String selection, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
        // The selection is passed through unchanged. For example, a selection of "travelId = ?"
        // with a trip id removes every point of that trip.
        contentResolver.delete(URI_TRAVEL_LOCUS, selection, selectionArgs);
	}

	@Override
	public ArrayList<TravelLocusEntity> query(String[] columns,
			String selection, String[] selectionArgs, String sortOrder) {
		 ContentResolver contentResolver = context.getContentResolver();
	        int offset = 0;

	        // sortOrder goes to the provider unchanged, so a caller can get points in order, for
	        // example by cTime. columns must be null or include all six names read below.
	        Cursor cursor = contentResolver.query(URI_TRAVEL_LOCUS, columns, selection, selectionArgs, sortOrder);
	        
	        ArrayList<TravelLocusEntity> results = new ArrayList<TravelLocusEntity>();
			if(cursor != null) {
				// A null cursor, or an empty one, yields an empty list. The empty cursor is closed
				// here because no loop runs.
				if(cursor.getCount() < 1) {
					cursor.close();
				}
				else {
					// The count is at least one here, so the check always passes and the do-while
					// starts on the first row.
					if(cursor.getCount() > offset) {
						cursor.moveToFirst();
					}
	                do {
	                	TravelLocusEntity record = new TravelLocusEntity();
	                	record.setId(cursor.getString(cursor.getColumnIndex(id)));
	                	record.setTravelId(cursor.getString(cursor.getColumnIndex(travelId)));
	                	record.setAltitude(cursor.getString(cursor.getColumnIndex(altitude)));
	                	record.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
	                	record.setLat(cursor.getString(cursor.getColumnIndex(lat)));
	                	record.setLng(cursor.getString(cursor.getColumnIndex(lng)));
	                	results.add(record);
	                } while(cursor.moveToNext());
	                // Closed only after the last row has been copied, since the entities read from
	                // it while the loop runs.
	                cursor.close();
	            }
	        }
	        return results;
	}

	@Override
	public <T extends BaseEntity> void update(
			T entity, String selection, String[] selectionArgs) {
		 // Writes all six columns, id included, to every row the selection matches, so a null
		 // field on the entity clears the stored value.
		 TravelLocusEntity travelLocusEntity = (TravelLocusEntity) entity;
		 ContentResolver contentResolver = context.getContentResolver();
	     ContentValues values = new ContentValues();
	     values.put(id, travelLocusEntity.getId());
	     values.put(travelId, travelLocusEntity.getTravelId());
	     values.put(altitude, travelLocusEntity.getAltitude());
	     values.put(cTime, travelLocusEntity.getcTime());
	     values.put(lat, travelLocusEntity.getLat());
	     values.put(lng, travelLocusEntity.getLng());
	     contentResolver.update(URI_TRAVEL_LOCUS, values, selection, selectionArgs);
	}

}
