/*
 * Reads and writes rows of the device's external image media store through the ContentResolver of
 * the Context it is given. It does not extend BaseDAO; its string fields hold the media store
 * column names used both for writing and for reading. insert and update copy entity getters into
 * ContentValues aimed at MediaStore.Images.Media.EXTERNAL_CONTENT_URI. query turns each cursor row
 * into a MediaImageEntity and always returns a list, which is empty when no row matches.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melmezo.travel.service.entity.MediaImageEntity;

import java.util.ArrayList;

/**
 * 本地媒体库图片的DAO
 */
public class MediaImageDAO {
	
	/**
	 * Kept so that each operation can fetch the ContentResolver when it runs.
	 */
	private Context context;
	
	/**
	 * Row key column, read in query and also written by update.
	 */
	private String _id = "_id";
	
	/** 图片存放的路径 */
	private String _data = "_data";
	
	/** 图片的大小 */
	private String _size = "_size";
	
	/** 文件名称 */
	private String _display_name = "_display_name";
	
	/** 图片类型 */
	private String mime_type = "mime_type";
	
	/** 标题 */
	private String title = "title";
	
	/** 添加到图片库的时间 */
	private String date_added = "date_added";
	
	/** 修改时间 */
	private String date_modified = "date_modified";
	
	/** 描述 */
	private String description = "description";
	
	private String picasa_id = "picasa_id";
	
	private String isprivate = "isprivate";
	
	/** 纬度 */
	private String latitude = "latitude";
	
	/** 经度 */
	private String longitude = "longitude";
	
	/** 原始的拍摄时间 */
	private String datetaken = "datetaken";
	
	/**
	 * Read in query but never written by insert or update.
	 */
	private String orientation = "orientation";
	
	private String mini_thumb_magic = "mini_thumb_magic";
	
	private String bucket_id = "bucket_id";
	
	private String bucket_display_name = "bucket_display_name";
	
	/** 宽 */
	private String width = "width";
	
	/** 高 */
	private String height = "height";
	
	private String group_id = "group_id";
	
	/**
	 * The context must stay valid for as long as this DAO is used, because it is held and used on
	 * every call.
	 */
	public MediaImageDAO(Context context) {
		this.context = context;
	}
	
	/**
	 * 插入单个MediaImageEntity
	 * @param entity 插入的MediaImageEntity
	 */
	public void insert(MediaImageEntity entity) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Only these nine columns are written. _id is not set, so the provider assigns it.
		values.put(_data, entity.getData());
		values.put(title, entity.getTitle());
		values.put(date_added, entity.getDateAdded());
		values.put(date_modified, entity.getDateModified());
		values.put(datetaken, entity.getDateTaken());
		values.put(width, entity.getWidth());
		values.put(height, entity.getHeight());
		values.put(latitude, entity.getLatitude());
		values.put(longitude, entity.getLongitude());
		// The Uri of the new row returned by insert is not used, so the caller does not learn the
		// new id from this method.
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * 插入MediaImageEntity数组
	 * @param mediaImageEntityList 插入的MediaImageEntity数组
	 */
	public void insert(ArrayList<MediaImageEntity> mediaImageEntityList) {
		// Each entity is a separate provider insert with no batching. If one throws, the earlier
		// rows stay inserted.
		for (MediaImageEntity mediaImageEntity : mediaImageEntityList) {
			this.insert(mediaImageEntity);
		}
	}
	
	
	/**
	 * 更新MediaImageEntity
	 * @param entity 更新后的MediaImageEntity
	 * @param where where语句
	 * @param selectionArgs 占位符值
	 */
	public void update(MediaImageEntity entity, String where, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// _id is included, so the entity's id is written to every row matched by where and
		// selectionArgs.
		values.put(_id, entity.getId());
		values.put(_data, entity.getData());
		values.put(title, entity.getTitle());
		values.put(date_added, entity.getDateAdded());
		values.put(date_modified, entity.getDateModified());
		values.put(datetaken, entity.getDateTaken());
		values.put(width, entity.getWidth());
		values.put(height, entity.getHeight());
		values.put(latitude, entity.getLatitude());
		values.put(longitude, entity.getLongitude());
		// The number of rows updated, which the call returns, is not used.
		contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where , selectionArgs);
	}
	
	
	/**
     * 查询数据库
     * @param fields 所要返回的字段
     * @param selection where 语句
     * @param selectionArgs where语句里面的占位符(?)对应的值
     * @param sortOrder 排序
     * @return 返回MediaImageEntity
     */
	public ArrayList<MediaImageEntity> query(String[] fields, String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		// fields is the projection, and null returns all columns. The mapping below reads eleven
		// columns by name, and getColumnIndex returns -1 for any column the projection leaves out.
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields, selection, selectionArgs, sortOrder);
		ArrayList<MediaImageEntity> mediaImageEntityList = new ArrayList<MediaImageEntity>();
		 // A null cursor results in an empty list instead of an exception.
		 if(cursor != null) {
		     // An empty result closes the cursor straight away and skips the mapping loop.
		     if (cursor.getCount() < 1) {
		     	cursor.close();
		         cursor = null;
		     } else {
		     	int count = cursor.getCount();
		     	// 光标返回第0条数据
		     	if (count > 0) {
		     		// Positions the cursor on row 0, so the do-while reads the first row before
		     		// moveToNext advances it.
		     		cursor.moveToFirst();
		     	}
		 		// Stops after the last row, when moveToNext returns false. Each pass reads the
		 		// current row.
		 		do {
		 			// 媒体的所有属性
		 			MediaImageEntity mediaImageEntity = new MediaImageEntity();
		 			mediaImageEntity.setId(cursor.getInt(cursor.getColumnIndex(_id)));
		 			mediaImageEntity.setData(cursor.getString(cursor.getColumnIndex(_data)));
		 			mediaImageEntity.setTitle(cursor.getString(cursor.getColumnIndex(title)));
		 			mediaImageEntity.setDateAdded(cursor.getLong(cursor.getColumnIndex(date_added)));
		 			mediaImageEntity.setDateModified(cursor.getLong(cursor.getColumnIndex(date_modified)));
		 			mediaImageEntity.setDateTaken(cursor.getLong(cursor.getColumnIndex(datetaken)));
		 			mediaImageEntity.setLatitude(cursor.getDouble(cursor.getColumnIndex(latitude)));
		 			mediaImageEntity.setLongitude(cursor.getDouble(cursor.getColumnIndex(longitude)));
		 			mediaImageEntity.setOrientation(cursor.getInt(cursor.getColumnIndex(orientation)));
		 			mediaImageEntity.setWidth(cursor.getInt(cursor.getColumnIndex(width)));
		 			mediaImageEntity.setHeight(cursor.getInt(cursor.getColumnIndex(height)));
		 			mediaImageEntityList.add(mediaImageEntity);
		 		} while (cursor.moveToNext());
		 		// Closes the cursor after mapping so it does not hold its resources. Every branch
		 		// that opened a cursor ends closed.
		 		cursor.close();
		         cursor = null;
		     }
		 }
		 
		 // Never null: the list is empty when the cursor was null or had no rows.
		 return mediaImageEntityList;
	}

}
