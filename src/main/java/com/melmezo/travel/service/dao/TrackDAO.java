/*
 * Stores and reads track records through the platform ContentResolver at URI_TRACK, mapping each
 * TrackEntity field to a text column of the same name, and supplies the SQL that creates or drops
 * the TABLE_TRACK table. Inserting a track with a photo list also hands the photos to a
 * TrackPhotoDAO, and querying reloads each track's photos from that DAO by matching trackId to the
 * track's id. The column-name strings are shared by the schema builder, the writers and the
 * reader. update writes every column, while updateNonNull writes only non-null fields and returns
 * the affected row count.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;

import java.util.ArrayList;

/**
 * 轨迹数据
 */
public class TrackDAO extends BaseDAO {
	/**
	 * Kept for the DAO's lifetime; every insert, delete, update and query gets a fresh
	 * ContentResolver from it.
	 */
	private Context context;
	/**
	 * Each string is both a column name in TABLE_TRACK and the key used in ContentValues and
	 * cursor lookups, so schema, writes and reads stay aligned only through these values.
	 */
	private String id = "id",//当前数据标识
			userId = "userId",//用户标识
			address = "address",//数据地址(道路地址)
			time = "time",//数据时间
			bTime = "bTime",//开始时间
			title = "title",//标题
			activityId = "activityId",//活动标识
			cTime = "cTime",//创建时间
			lat = "lat", //纬度
			lng = "lng", //经度
			placeId ="placeId",//地点标识
			place = "place",//地点简介
			evaluate = "evaluate",//评价
			status = "status"; //状态
	/**
	 * Built from the same context in the constructor; insert passes photo lists to it and query
	 * reloads photos from it per track.
	 */
	private TrackPhotoDAO photoDAO;
	
	/**
	 * 构造方法
	 * @param ctx 上下文
	 */
	public TrackDAO(Context ctx) {
		this.context = ctx;
		photoDAO = new TrackPhotoDAO(ctx);
	}

	@Override
	public String createTableString() {
		// The autoincrement _id is separate from the text id column; photos link to the text id
		// through trackId, not to _id. Every other column, lat and lng included, is stored as
		// text.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("TABLE_TRACK");
		sb.append("(");
		sb.append("_id integer primary key AUTOINCREMENT,");
		sb.append(id).append(" text,");
		sb.append(userId).append(" text,");
		sb.append(address).append(" text,");
		sb.append(time).append(" text,");
		sb.append(bTime).append(" text,");
		sb.append(title).append(" text,");
		sb.append(activityId).append(" text,");
		sb.append(cTime).append(" text,");
		sb.append(lat).append(" text,");
		sb.append(lng).append(" text,");
		sb.append(placeId).append(" text,");
		sb.append(place).append(" text,");
		sb.append(evaluate).append(" text,");
		sb.append(status).append(" text");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append("TABLE_TRACK");
		return sb.toString();
	}

	@Override
	public <T extends BaseEntity> void insert(T t) {
		TrackEntity entity=(TrackEntity) t;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(this.id, entity.getId());
		values.put(this.userId, entity.getUserId());
		values.put(this.address, entity.getAddress());		
		values.put(this.time, entity.getTime());
		values.put(this.bTime, entity.getbTime());
		values.put(this.title, entity.getTitle());
		values.put(this.activityId, entity.getActivityId());				
		values.put(this.cTime, entity.getcTime());	
		
		values.put(this.lat, entity.getLat());
		values.put(this.lng, entity.getLng());
		values.put(this.placeId, entity.getPlaceId());
		values.put(this.place, entity.getPlace());		
		
		values.put(this.evaluate, entity.getEvaluate());	
		values.put(this.status, entity.getStatus());	
		// Photos are stored before the track row; a null list skips this step, while an empty list
		// is still passed to photoDAO.
		if(entity.getPhotoList()!=null){
			photoDAO.insert(entity.getPhotoList());
		}		
		// The Uri returned by the resolver is discarded, so callers get no row reference back.
		resolver.insert(URI_TRACK, values);
		
	}

	@Override
	public <T extends BaseEntity> void insert(
			ArrayList<T> datas) {
		// Each element goes to the single insert, which casts it and also stores its photos.
		for (T entity : datas) {
			insert(entity);
		}		
		
	}	
	
	@Override
	public void delete(String where, String[] args) {		
		ContentResolver resolver = context.getContentResolver();
		// Only rows under URI_TRACK are touched; photo rows stored through photoDAO are left as
		// they are.
		resolver.delete(URI_TRACK, where, args);
	}

	@Override
	public <T extends BaseEntity> void update(T t,
			String where, String[] args) {
		// Unlike updateNonNull, every column is written, so a null field on the entity overwrites
		// the stored value; the photo list is not written here.
		TrackEntity entity=(TrackEntity) t;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(this.id, entity.getId());
		values.put(this.userId, entity.getUserId());
		values.put(this.address, entity.getAddress());		
		values.put(this.time, entity.getTime());
		values.put(this.bTime, entity.getbTime());
		values.put(this.title, entity.getTitle());
		values.put(this.activityId, entity.getActivityId());				
		values.put(this.cTime, entity.getcTime());	
		
		values.put(this.lat, entity.getLat());
		values.put(this.lng, entity.getLng());
		values.put(this.placeId, entity.getPlaceId());
		values.put(this.place, entity.getPlace());		
		
		values.put(this.evaluate, entity.getEvaluate());	
		values.put(this.status, entity.getStatus());	
		resolver.update(URI_TRACK, values, where, args);
		
	}

	@Override
	public ArrayList<TrackEntity> query(String[] selectionColumn, String selection,
			String[] selectionArg, String orderBy) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				URI_TRACK,
				selectionColumn, selection, selectionArg, null);
		ArrayList<TrackEntity> list = new ArrayList<TrackEntity>();
		if (cursor != null) {
			// An empty result closes the cursor and returns an empty list; a null cursor also
			// yields an empty list.
			if (cursor.getCount() < 1) {
				cursor.close();
			} else {
				int i = cursor.getCount();
				// The count is at least one in this branch, so the cursor always moves to the
				// first row before the do-while reads it.
				if (i > 0) {
					cursor.moveToFirst();
				}
				do {
					TrackEntity entity = new TrackEntity();
					// getColumnIndex returns -1 for a column missing from selectionColumn, so
					// callers projecting a subset must include every column read here; passing
					// null selects all columns.
					entity.setId(cursor.getString(cursor.getColumnIndex(id)));
					entity.setUserId(cursor.getString(cursor.getColumnIndex(userId)));
					entity.setAddress(cursor.getString(cursor.getColumnIndex(address)));
					entity.setTime(cursor.getString(cursor.getColumnIndex(time)));
					entity.setbTime(cursor.getString(cursor.getColumnIndex(bTime)));
					entity.setTitle(cursor.getString(cursor.getColumnIndex(title)));
					entity.setActivityId(cursor.getString(cursor.getColumnIndex(activityId)));
					entity.setcTime(cursor.getString(cursor.getColumnIndex(cTime)));
					
					entity.setLat(cursor.getString(cursor.getColumnIndex(lat)));
					entity.setLng(cursor.getString(cursor.getColumnIndex(lng)));
					entity.setPlaceId(cursor.getString(cursor.getColumnIndex(placeId)));
					entity.setPlace(cursor.getString(cursor.getColumnIndex(place)));				
					
					entity.setEvaluate(cursor.getString(cursor.getColumnIndex(evaluate)));
					entity.setStatus(cursor.getString(cursor.getColumnIndex(status)));
					
					// One photo query runs per track row, so reading n tracks issues n + 1
					// queries.
					ArrayList<TrackPhotoEntity> l=photoDAO.query(null,"trackId=?", new String[]{entity.getId()}, null);
					entity.setPhotoList(l);
					list.add(entity);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		return list;
	}


	
	public <T extends BaseEntity> int updateNonNull(T t,
			String where, String[] args) { 
		TrackEntity entity=(TrackEntity) t;
		// Stays -1 when the entity is null, which separates that case from an update that matched
		// 0 rows.
		int i=-1;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// userId is never among the written columns, so this method leaves it unchanged. Example:
		// an entity with only title and status set updates just those two columns on the matched
		// rows.
		if(entity!=null){
			if(entity.getId()!=null)
				values.put(this.id, entity.getId());
			if(entity.getAddress()!=null)
				values.put(this.address, entity.getAddress());		
			if(entity.getTime()!=null)
				values.put(this.time, entity.getTime());
			if(entity.getbTime()!=null)
				values.put(this.bTime, entity.getbTime());
			if(entity.getTitle()!=null)
				values.put(this.title, entity.getTitle());
			if(entity.getActivityId()!=null)
				values.put(this.activityId, entity.getActivityId());				
			if(entity.getcTime()!=null)
				values.put(this.cTime, entity.getcTime());	
			
			if(entity.getLat()!=null)
				values.put(this.lat, entity.getLat());
			if(entity.getLng()!=null)
				values.put(this.lng, entity.getLng());
			if(entity.getPlaceId()!=null)
				values.put(this.placeId, entity.getPlaceId());
			if(entity.getPlace()!=null)
				values.put(this.place, entity.getPlace());		
			
			if(entity.getEvaluate()!=null)
				values.put(this.evaluate, entity.getEvaluate());	
			if(entity.getStatus()!=null)
				values.put(this.status, entity.getStatus());	
			i=resolver.update(URI_TRACK, values, where, args);
		}		
		return i;
	}
}
