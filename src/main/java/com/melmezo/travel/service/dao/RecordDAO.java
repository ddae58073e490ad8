/*
 * Stores the travel-journal records of each trip in one table, reached through the content
 * resolver at URI_RECORD, and keeps them in a single row order per trip. In that order a day
 * header is followed by its place entries and media items. Each insertion or move finds a target
 * row from neighbouring day headers, place headers or item times, then shifts later rows with
 * updateRow to open a slot. The state column tracks local changes: local inserts get 1, local
 * edits 2, and deletions of non-1 records become 3, which every positioning query excludes. After
 * structural changes, autoFixTravel and updateTravel rebuild day and place links on items and the
 * counts and dates on the trip's TravelEntity.
 */
package com.melmezo.travel.service.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

/**
 * Every method works on the trip given by travelId, and none of them wraps its several resolver
 * calls in a transaction.
 */
public class RecordDAO extends BaseDAO {
    private static final String TAG = "RecordDAO";
    
    private static int position = 0;
    
	/**
	 * These strings are the column names in createTableString and also the ContentValues keys and
	 * cursor lookups in insert, update and query, so renaming one changes the schema and every
	 * read and write.
	 */
	private String id = "id";
	private String localId = "localId";
	private String travelId = "travelId";
	private String userId = "userId";
	private String placeId = "placeId";
	private String placeName = "placeName";
	private String day = "day";
	private String time = "time";
	private String info = "info";
	private String pic = "pic";
	private String voice = "voice";
	private String duration = "duration";
	private String video = "video";
    private String videoDuration = "videoDuration";
	private String name = "name";
	private String cTime = "cTime";
	private String width = "width";
	private String height = "height";
	private String lat = "lat";
	private String lng = "lng";
	private String type = "type";
	private String row = "row";
	private String layout = "layout";
	private String pos = "pos";
    private String evaluate = "evaluate";
	private String commentCount = "commentCount";
	private String recommendCount = "recommendCount";
	private String status = "status";
    private String zaned = "zaned";
    private String commented = "commented";
	private String state = "state";
	private Context context;
	
	private CommonPreferenceDAO preferenceDAO;
	
	public RecordDAO(Context context){
		this.context = context;
		this.preferenceDAO = new CommonPreferenceDAO(context);
	}

	/**
	 * Builds the schema for TABLE_RECORD with an autoincrement _id and a separate text id declared
	 * UNIQUE; insert, update and delete find rows by that text id, never by _id.
	 */
	@Override
	public String createTableString() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("TABLE_RECORD");
		sql.append("(");
		sql.append("_id integer primary key AUTOINCREMENT,");
		sql.append(id).append(" text UNIQUE,");
		sql.append(localId).append(" text,");
		sql.append(travelId).append(" text,");
		sql.append(userId).append(" text,");
		sql.append(placeId).append(" text,");
		sql.append(placeName).append(" text,");
		sql.append(day).append(" text,");
		sql.append(time).append(" text,");
		sql.append(info).append(" text,");
		sql.append(pic).append(" text,");
		sql.append(voice).append(" text,");
		sql.append(duration).append(" integer,");
		sql.append(video).append(" text,");
        sql.append(videoDuration).append (" integer,");
		sql.append(name).append(" text,");
		sql.append(cTime).append(" text,");
		sql.append(width).append(" integer,");
		sql.append(height).append(" integer,");
		sql.append(lat).append(" text,");
		sql.append(lng).append(" text,");
		sql.append(type).append(" text,");
		sql.append(row).append(" integer,");
		sql.append(layout).append(" integer,");
		sql.append(pos).append(" integer,");
        sql.append(evaluate).append(" integer,");
		sql.append(commentCount).append(" integer,");
		sql.append(recommendCount).append(" integer,");
		sql.append(status).append(" integer,");
		sql.append(zaned).append(" integer,");
        sql.append(commented).append(" integer,");
		sql.append(state).append(" integer");
		sql.append(");");
		sql.append("create index on ").append("TABLE_RECORD").append("(travelId);");
		return sql.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS ");
		sql.append("TABLE_RECORD");
		return sql.toString();
	}

	/**
	 * Copies every column from the entity and writes it only when getId() is non-null; with a null
	 * id nothing is stored. A new id is inserted. For an existing id, the row is overwritten only
	 * when its stored state is neither 1 nor 2, which includes state 3 and 0.
	 */
	@Override
	public <T extends BaseEntity> void insert(T t) {
		RecordEntity entity = (RecordEntity) t;
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(id, entity.getId());
		cv.put(localId, entity.getLocalId());
		cv.put(travelId, entity.getTravelId());
		cv.put(userId, entity.getUserId());
		cv.put(placeId, entity.getPlaceId());
		cv.put(placeName, entity.getPlaceName());
		cv.put(day, entity.getDay());
		cv.put(time, entity.getTime());
		cv.put(info, entity.getInfo());
		cv.put(pic, entity.getPic());
		cv.put(voice, entity.getVoice());
		cv.put(duration, entity.getDuration());
        cv.put(video, entity.getVideo());
        cv.put(videoDuration, entity.getVideoDuration());
		cv.put(name, entity.getName());
		cv.put(cTime, entity.getcTime());
		cv.put(width, entity.getWidth());
		cv.put(height, entity.getHeight());
		cv.put(lat, entity.getLat());
		cv.put(lng, entity.getLng());
		cv.put(type, entity.getType());
		cv.put(row, entity.getRow());
		cv.put(layout, entity.getLayout());
		cv.put(pos, entity.getPos());
        cv.put(evaluate, entity.getEvaluate());
		cv.put(commentCount, entity.getCommentCount());
		cv.put(recommendCount, entity.getRecommendCount());
		cv.put(status, entity.getStatus());
		cv.put(zaned, entity.getZaned());
        cv.put(commented, entity.getCommented());
		cv.put(state, entity.getState());
		// The cursor is read at its first row only, because id is UNIQUE and the lookup returns at
		// most one match.
		if (entity.getId() != null) {
			Cursor c = cr.query(URI_RECORD, null, "id = ?", new String[]{entity.getId()}, null);
			if (c.getCount() == 0) {
				cr.insert(URI_RECORD, cv);
			} else {
				c.moveToFirst();
				int st = c.getInt(c.getColumnIndex(state));
				if (st != 1 && st != 2) {
					cr.update(URI_RECORD, cv, "id = ?", new String[]{entity.getId()});
				}
			}
			c.close();
		}
	}
	/**
	 * Runs the single-entity insert per element, so each element does its own existence query and
	 * follows the same state rule.
	 */
	@Override
	public <T extends BaseEntity> void insert(ArrayList<T> entitys) {
		for (T t : entitys) {
			insert(t);
		}
	}

	@Override
	public void delete(String selection, String[] select) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(URI_RECORD, selection, select);
	}
	
	
	/**
	 * A record in state 1 is removed physically. Any other record is kept with state 3, which all
	 * the positioning queries in this class exclude.
	 */
	public void delete(RecordEntity entity){
		if(entity.getState() == 1){
			delete("id = ?",new String[]{entity.getId()});
		}else {
			entity.setState(3);
			update(entity, "id = ?", new String[]{entity.getId()});
		}
        
        // When the removed record has record type 6 and its pic is the trip's cover, the cover
        // moves to the first remaining 'photo' row not in state 3, or to "" when none is left. The
        // record itself no longer qualifies, since it is already gone or in state 3.
        if (entity.getRecordType() == 6) {
            TravelDAO dao = new TravelDAO(context);
            TravelEntity t = dao.getOne(null, "id = ?", new String[]{entity.getTravelId()});
            if (t != null && t.getCover().equals(entity.getPic())) {
                String sql = "travelId = ? and type = 'photo' and state <> ?";
                RecordEntity e = getOne(null, sql, new String[]{entity.getTravelId(), "3"});
                if (e != null) {
                    t.setCover(e.getPic());
                } else {
                    t.setCover("");
                }
                dao.update(t, "id = ?", new String[]{entity.getTravelId()});
            }
            
        }
	}

	/**
	 * Returns an empty list, never null, when the cursor is null or has no rows. Otherwise it maps
	 * every row into a RecordEntity in cursor order, so selections here can carry their own
	 * ordering text.
	 */
	@Override
	public ArrayList<RecordEntity> query(String[] projection, String selection,
			String[] selectionArgs, String group) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(URI_RECORD, projection, selection, selectionArgs, null);
		ArrayList<RecordEntity> entitys = new ArrayList<RecordEntity>();
		if (c != null) {
			if (c.getCount() < 1) {
				c.close();
				return entitys;
			}
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();
			}
			// The do-while is only reached with at least one row, and moveToFirst has placed the
			// cursor on it before the first read.
			do {
				RecordEntity entity = new RecordEntity();
				entity.setId(c.getString(c.getColumnIndex(id)));
				entity.setLocalId(c.getString(c.getColumnIndex(localId)));
				entity.setTravelId(c.getString(c.getColumnIndex(travelId)));
				entity.setUserId(c.getString(c.getColumnIndex(userId)));
				entity.setPlaceId(c.getString(c.getColumnIndex(placeId)));
				entity.setPlaceName(c.getString(c.getColumnIndex(placeName)));
				entity.setDay(c.getString(c.getColumnIndex(day)));
				entity.setTime(c.getString(c.getColumnIndex(time)));
				entity.setInfo(c.getString(c.getColumnIndex(info)));
				entity.setPic(c.getString(c.getColumnIndex(pic)));
				entity.setVoice(c.getString(c.getColumnIndex(voice)));
				entity.setDuration(c.getInt(c.getColumnIndex(duration)));
                entity.setVideo(c.getString(c.getColumnIndex(video)));
                entity.setVideoDuration(c.getInt(c.getColumnIndex(videoDuration)));
				entity.setName(c.getString(c.getColumnIndex(name)));
				entity.setcTime(c.getString(c.getColumnIndex(cTime)));
				entity.setWidth(c.getInt(c.getColumnIndex(width)));
				entity.setHeight(c.getInt(c.getColumnIndex(height)));
				entity.setLat(c.getString(c.getColumnIndex(lat)));
				entity.setLng(c.getString(c.getColumnIndex(lng)));
				entity.setType(c.getString(c.getColumnIndex(type)));
				entity.setRow(c.getInt(c.getColumnIndex(row)));
				entity.setLayout(c.getInt(c.getColumnIndex(layout)));
				entity.setPos(c.getInt(c.getColumnIndex(pos)));
                entity.setEvaluate(c.getInt(c.getColumnIndex(evaluate)));
				entity.setCommentCount(c.getInt(c.getColumnIndex(commentCount)));
				entity.setRecommendCount(c.getInt(c.getColumnIndex(recommendCount)));
				entity.setStatus(c.getInt(c.getColumnIndex(status)));
				entity.setZaned(c.getInt(c.getColumnIndex(zaned)));
                entity.setCommented(c.getInt(c.getColumnIndex(commented)));
				entity.setState(c.getInt(c.getColumnIndex(state)));
				entitys.add(entity);
			} while (c.moveToNext());
			c.close();
		}
		return entitys;
	}

	/**
	 * Writes only the columns present in cv, unlike the entity overload below, which rewrites
	 * every column including state.
	 */
	public void update(ContentValues cv, String selection, String[] select) {
		ContentResolver cr = context.getContentResolver();
		cr.update(URI_RECORD, cv, selection, select);
	}
	
	/**
	 * Overwrites all columns of the matching rows with the entity's values, including id and
	 * state. Callers set state before calling when the change must be tracked.
	 */
	@Override
	public <T extends BaseEntity> void update(T t, String selection,
			String[] selectionArgs) {
		RecordEntity entity = (RecordEntity) t;
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(id, entity.getId());
		cv.put(localId, entity.getLocalId());
		cv.put(travelId, entity.getTravelId());
		cv.put(userId, entity.getUserId());
		cv.put(placeId, entity.getPlaceId());
		cv.put(placeName, entity.getPlaceName());
		cv.put(day, entity.getDay());
		cv.put(time, entity.getTime());
		cv.put(info, entity.getInfo());
		cv.put(pic, entity.getPic());
		cv.put(voice, entity.getVoice());
		cv.put(duration, entity.getDuration());
        cv.put(video, entity.getVideo());
        cv.put(videoDuration, entity.getVideoDuration());
		cv.put(name, entity.getName());
		cv.put(cTime, entity.getcTime());
		cv.put(width, entity.getWidth());
		cv.put(height, entity.getHeight());
		cv.put(lat, entity.getLat());
		cv.put(lng, entity.getLng());
		cv.put(type, entity.getType());
		cv.put(row, entity.getRow());
		cv.put(layout, entity.getLayout());
		cv.put(pos, entity.getPos());
        cv.put(evaluate, entity.getEvaluate());
		cv.put(commentCount, entity.getCommentCount());
		cv.put(recommendCount, entity.getRecommendCount());
		cv.put(status, entity.getStatus());
		cv.put(zaned, entity.getZaned());
		cv.put(commented, entity.getCommented());
		cv.put(state, entity.getState());
		cr.update(URI_RECORD, cv, selection, selectionArgs);
	}
	
	public void setPosition(int Position) {
	    position = Position;
    }
	
	/**
	 * Places the entity directly after afterRow. For example, with afterRow 4, rows 5 and up shift
	 * to 6 and up, and the entity takes row 5. It gets a new local id and state 1, and its id is
	 * stored as the last inserted record in preferences.
	 */
	@SuppressLint("NewApi")
    public boolean insertRecordById(RecordEntity entity, int afterRow) {
        String travelId = entity.getTravelId();
        
        updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + (afterRow + 1) }, 1);
        int row = afterRow + 1;
        
        entity.setId(getNewLocalId());
        entity.setRow(row);
        entity.setState(1);
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        insert(entity);
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }
	
	/**
	 * Picks a row from the entity's day and time, then inserts it as a new local record in state
	 * 1, creating a day header when its day has none.
	 */
	@SuppressLint("NewApi")
    public boolean insertRecord(RecordEntity entity) {
	    String travelId = entity.getTravelId();
	    String day = entity.getDay();
	    
	    // 查询本条记录所在天的排序
	    String sql = "travelId = ? and type='day' and day >= ? and state <> ? order by row asc limit 1";
	    // Finds the first day header whose day is the same or later, compared as text, so dates
	    // must use a format that sorts as text.
	    RecordEntity r = getOne(null, sql, new String[] { travelId, day, "3" });
	    
	    int row = 0;
	    
	    if (r != null) {
	        int lastrow = r.getRow();
	        
	        // 是本天后移，否则向前插天数据继续插
	        if (r.getDay().equals(day)) {
	            sql = "travelId = ? and day = ? and type in('photo','text','voice','video') and time < ? and state <> ? order by row desc limit 1";
	            RecordEntity e = getOne(null, sql, new String[] { travelId, "" + r.getDay(), entity.getTime(), "3" });
	            if (e != null) {
	                row = e.getRow() + 1;
	            } else {
	                row = r.getRow() + 1;
	            }
	            updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + row }, 1);
	        } else {
	            
	            // 插天
	            updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + lastrow }, 2);
	            insertDay(travelId, entity.getUserId(), day, lastrow);
	            row = lastrow + 1;
	        }
	        
	    } else { 
	        // 查询本次旅程最大row
	        int maxrow = getMaxRow(travelId);
	        insertDay(travelId, entity.getUserId(), day, maxrow + 1);
	        row = maxrow + 2;
	    }
	    
	    entity.setId(getNewLocalId());
        entity.setRow(row);
        entity.setState(1);
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        insert(entity);
        
        // A record of type 6 becomes the trip's cover only when the trip has no cover yet.
        if (entity.getRecordType() == 6) {
            
            TravelDAO dao = new TravelDAO(context);
            TravelEntity t = dao.getOne(null, "id = ?", new String[]{ travelId });
            if (t != null && t.getCover().isEmpty()) {
                t.setCover(entity.getPic());
                dao.update(t, "id = ?", new String[]{ travelId });
            }
        }
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }
	
	/**
	 * Repositions an existing record with the same day and time rules as insertRecord but keeps
	 * its id and updates it in place. The row it held before is left as a gap, which is harmless
	 * because rows are only compared with each other.
	 */
	@SuppressLint("NewApi")
    public boolean updateRecord(RecordEntity entity) {
        String travelId = entity.getTravelId();
        String day = entity.getDay();
        
        // 查询本条记录所在天的排序第一条
        String sql = "travelId = ? and type='day' and day >= ? and state <> ? order by row asc limit 1";
        RecordEntity r = getOne(null, sql, new String[] { travelId, day, "3" });
        
        int row = 0;
        
        if (r != null) {
            int lastrow = r.getRow();
            
            // 是本天后移，否则向前插天数据继续插
            if (r.getDay().equals(day)) {
                sql = "travelId = ? and day = ? and type in('photo','text','voice','video') and time < ? and state <> ? order by row desc limit 1";
                RecordEntity e = getOne(null, sql, new String[] { travelId, "" + r.getDay(), entity.getTime(), "3" });
                if (e != null) {
                    row = e.getRow() + 1;
                } else {
                    row = r.getRow() + 1;
                }
                updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + row }, 1);
            } else {
                
                // 插天
                updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + lastrow }, 2);
                insertDay(travelId, entity.getUserId(), day, lastrow);
                row = lastrow + 1;
            }
            
        } else { 
            // 查询本次旅程最大row
            int maxrow = getMaxRow(travelId);
            insertDay(travelId, entity.getUserId(), day, maxrow + 1);
            row = maxrow + 2;
        }
        
        entity.setRow(row);
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        
        // A record still in state 1 keeps it; any other record becomes state 2.
        if (entity.getState() != 1) {
            entity.setState(2);
        }
        update(entity, "id = ?", new String[]{ entity.getId() });
        
        // Runs after the update so the day repair and trip counts see the record at its new row
        // and day.
        updateTravel(entity.getTravelId());
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }

    /**
     * Moves the record to just after row. Rows from row + 1 upward shift by 1 first, so the record
     * takes row + 1 without a collision.
     */
    public boolean updateRecordByRow(RecordEntity entity, int row) {
        String travelId = entity.getTravelId();
        
        updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + (row + 1) }, 1);
        row = row + 1;
        
        entity.setRow(row);
        
        if (entity.getState() != 1) {
            entity.setState(2);
        }
        
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        update(entity, "id = ?", new String[]{ entity.getId() });
        
        updateTravel(entity.getTravelId());
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }

	/**
	 * With isPlace true, the entity goes just before the next day header after its own day.
	 * Otherwise it goes before the next day, place, restaurant, hotel or tip header. When no such
	 * header follows, it takes maxrow + 1 with no shift.
	 */
	@SuppressLint("NewApi")
	public boolean insertRecordOld(RecordEntity entity, boolean isPlace) {
        String travelId = entity.getTravelId();
        String day = entity.getDay();
        
        // 查询本条记录所在天的排序
        String sql = "travelId = ? and type='day' and day >= ? and state <> ? order by row asc limit 1";
        ArrayList<RecordEntity> list = query(null, sql, new String[] { travelId, day, "3" }, null);
        
        int row = 0;
        
        if (list.size() > 0) {
            int lastrow = list.get(0).getRow();
            
            // 是本天后移，否则向前插天数据继续插
            if (list.get(0).getDay().equals(day)) {
                // 查询后续是否有事件存在
                if (isPlace) {
                    sql = "travelId = ? and type = 'day' and row > ? and state <> ? order by row asc limit 1";
                } else {
                    sql = "travelId = ? and type in('day','place','restaurant','hotel','tip') and row > ? and state <> ? order by row asc limit 1";
                }
                ArrayList<RecordEntity> l = query(null, sql, new String[] { travelId, String.valueOf(list.get(0).getRow()), "3" }, null);
                if (l.size() > 0) {
                    updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + l.get(0).getRow() }, 1);
                    row = l.get(0).getRow();
                } else {

                    int maxrow = getMaxRow(travelId);
                    row = maxrow + 1;
                }
            } else {
                
                // 插天
                updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + lastrow }, 2);
                insertDay(travelId, entity.getUserId(), day, lastrow);
                row = lastrow + 1;
            }
            
        } else { 
            // 查询本次旅程最大row
            int maxrow = getMaxRow(travelId);
            insertDay(travelId, entity.getUserId(), day, maxrow + 1);
            row = maxrow + 2;
        }
        
        entity.setId(getNewLocalId());
        entity.setRow(row);
        entity.setState(1);
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        insert(entity);
        
        if (entity.getRecordType() == 6) {
            
            TravelDAO dao = new TravelDAO(context);
            TravelEntity t = dao.getOne(null, "id = ?", new String[]{ travelId });
            if (t != null && t.getCover().isEmpty()) {
                t.setCover(entity.getPic());
                dao.update(t, "id = ?", new String[]{ travelId });
            }
            
        }
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }

    /**
     * Inserts a day header of type "day" at the given row, with layout and pos 0, state 1, a new
     * local id, and time set to the day converted to seconds. It does not shift other rows, so
     * callers must free the row first.
     */
    private boolean insertDay(String travelId, String userId, String day, int row) {
        RecordEntity e = new RecordEntity();
        e.setTravelId(travelId);
        e.setUserId(userId);
        e.setType("day");
        e.setDay(day);
        e.setRow(row);
        e.setLayout(0);
        e.setPos(0);
        e.setTime(String.valueOf(StringUtils.convertYYMMDDtoSeconds(day)));
        e.setState(1);
        e.setId(getNewLocalId());
        insert(e);
        return true;
    }
	
	/**
	 * Returns the highest row among the trip's records not in state 3, or 0 when there are none,
	 * so callers adding 1 or 2 start an empty trip at row 1.
	 */
	private int getMaxRow(String travelId) {
	    String sql = "travelId = ? and state <> ? order by row desc limit 1";
        ArrayList<RecordEntity> l = query(null, sql, new String[] { travelId, "3" }, null);
        if (l.size() > 0) {
            return l.get(0).getRow();
        }
        return 0;
    }
	
	/**
	 * Adds rowShift to the row of every record matching the selection, one update per record keyed
	 * by id. Records not in state 1 or 3 are marked state 2, so a shift is also recorded as a change
	 * of that record. A negative rowShift moves rows up.
	 */
	private boolean updateRow(String selection, String[] select, int rowShift) {
	    // The matching records are read in full before any update, so every shift is computed from
	    // the rows as they were before this call.
	    ContentResolver cr = context.getContentResolver();
	    ContentValues cv = new ContentValues();
	    
	    ArrayList<RecordEntity> list = query(null, selection, select, null);
	    
	    for (RecordEntity e : list) {
	        // values of the previous record must not leak into this one
	        cv.clear();
	        cv.put(row, e.getRow() + rowShift);
	        if (e.getState() != 1 && e.getState() != 3) {
	            cv.put(state, 2);
	        }
	        cr.update(URI_RECORD, cv, "id = ?", new String[]{ e.getId() });
        }
	    
        return true;
    }
	
	@Override
	public RecordEntity getOne(String[] projection, String selection, String[] selectionArgs){
		ArrayList<RecordEntity> entitys = query(projection, selection, selectionArgs, null);
		if(entitys.size() == 0){
			return null;
		}
		return entitys.get(0);
	}

    /**
     * Puts a place entry at the end of its day, just before the next day header, or after the last
     * row when no later day exists. For example, with day headers at 3 and 8, rows 8 and up shift
     * by 1 and the place takes row 8.
     */
    public boolean insertPlace(RecordEntity entity) {
        String travelId = entity.getTravelId();
        String day = entity.getDay();
        
        // 查询本条记录所在天的排序
        String sql = "travelId = ? and type='day' and day >= ? and state <> ? order by row asc limit 1";
        RecordEntity r = getOne(null, sql, new String[] { travelId, day, "3" });
        
        int row = 0;
        
        if (r != null) {
            int lastrow = r.getRow();
            
            // 是本天后移，否则向前插天数据继续插
            if (r.getDay().equals(day)) {
                // 查询后续是否有事件存在
                sql = "travelId = ? and type = 'day' and row > ? and state <> ? order by row asc limit 1";
                RecordEntity e = getOne(null, sql, new String[] { travelId, "" + r.getRow(), "3" });
                if (e != null) {
                    updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + e.getRow() }, 1);
                    row = e.getRow();
                } else {
                    
                    int maxrow = getMaxRow(travelId);
                    row = maxrow + 1;
                }
            } else {
                
                // 插天
                updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + lastrow }, 2);
                insertDay(travelId, entity.getUserId(), day, lastrow);
                row = lastrow + 1;
            }
            
        } else { 
            // 查询本次旅程最大row
            int maxrow = getMaxRow(travelId);
            insertDay(travelId, entity.getUserId(), day, maxrow + 1);
            row = maxrow + 2;
        }
        
        // An entity that already has an id keeps it, and the existence check below then chooses
        // between update and insert. Either way the state is set to 1.
        if (TextUtils.isEmpty(entity.getId())) {
            entity.setId(getNewLocalId());
        }
        entity.setRow(row);
        entity.setState(1);
        L.e(TAG, entity.getDay() + " " + entity.getType() + " " + entity.getTime() + " " + entity.getRow());
        if (getOne(null, "id = ?", new String[]{ entity.getId() }) != null) {
            update(entity, "id = ?", new String[]{ entity.getId() });
        } else {
            insert(entity);
        }
        
        updateTravel(travelId);
        
        new CommonPreferenceDAO(context).setLastInsertRecordId(entity.getId());
        return true;
    }
    
    /**
     * Attaches each record to the place one at a time, then runs autoFixTravel once, so day and
     * place fields follow the final row order.
     */
    public void relatePhotos(ArrayList<RecordEntity> entitys, RecordEntity placeEntity) {
        for (RecordEntity e : entitys) {
            relatePhoto(e.getId(), placeEntity.getId());
        }
        autoFixTravel(placeEntity.getTravelId());
    }
    
    /**
     * nrow is the row of the first header after the place, or max row + 1 when none follows.
     * Photos already between the place and nrow are skipped.
     */
    public void relatePhotosOld(ArrayList<RecordEntity> entitys, RecordEntity placeEntity) {
        String travelId = placeEntity.getTravelId();
        String select = "travelId = ? and type in ('day','place','restaurant','hotel','tip') and row> ? order by row asc limit 1";
        int nrow = 0, brow = placeEntity.getRow();
        
        RecordEntity entity = getOne(null, select, new String[]{ travelId, "" + placeEntity.getRow() });
        if (entity == null) {
            nrow = getMaxRow(travelId) + 1;
        } else {
            nrow = entity.getRow();
        }
        
        for (RecordEntity e : entitys) {
            RecordEntity current = getOne(null, "id = ?", new String[]{ e.getId() });
            if (current != null) {
                e.setRow(current.getRow());
            }
            int row = e.getRow();
            
            if (row > brow && row < nrow) {
                
            } else {
                // A photo after nrow takes row nrow, rows from nrow up to its old row shift down
                // by 1, and nrow grows for the next photo. A photo before the place moves to nrow
                // - 1 while the rows between shift up by 1. For example, with the place at 5, nrow
                // 9 and a photo at 2, rows 3 to 8 become 2 to 7, brow becomes 4 and the photo
                // takes 8.
                if (row > nrow) {
                    updateRow("travelId = ? and row >= ? and row < ?", new String[]{ travelId, "" + nrow, "" + e.getRow() }, 1);
                    row = nrow;
                    nrow++;
                } else {
                    updateRow("travelId = ? and row < ? and row > ?", new String[]{ travelId, "" + nrow, "" + e.getRow() }, -1);
                    row = nrow - 1;
                    brow--;
                }
                e.setPlaceId(placeEntity.getPlaceId());
                e.setPlaceName(placeEntity.getPlaceName());
                e.setDay(placeEntity.getDay());
                e.setRow(row);
                if (e.getState() != 1) {
                    e.setState(2);
                }
                update(e, "id = ?", new String[]{ e.getId() });
            }
        }
    }
    
    /**
     * Does nothing when either id is missing. A record already strictly between the place row and
     * the next header is left alone; otherwise it is moved under the place by time.
     */
    public void relatePhoto(String recordId, String placeRecordId) {
        RecordEntity entity = getOne(null, "id = ?", new String[]{ recordId });
        RecordEntity placeEntity = getOne(null, "id = ?", new String[]{ placeRecordId });
        if (entity == null || placeEntity == null) {
            return ;
        }
        String travelId = placeEntity.getTravelId();
        String select = "travelId = ? and type in ('day','place','restaurant','hotel','tip') and row> ? order by row asc limit 1";
        
        int brow = placeEntity.getRow();
        int nrow = 0;
        
        RecordEntity e = getOne(null, select, new String[]{ travelId, String.valueOf(placeEntity.getRow()) });
        // With no later header, nrow is the max row itself, so a record sitting on that last row
        // is repositioned instead of counted as inside the place.
        if (e == null) {
            nrow = getMaxRow(travelId);
        } else {
            nrow = e.getRow();
        }
        
        int row = entity.getRow();
            
        if (row > brow && row < nrow) {
            
        } else {
            // Among items of the same day and place name with an earlier time, the record goes
            // after the latest one, or right after the place when there are none. Rows from that
            // spot upward shift by 1, and the record's previous row becomes a gap.
            String sql = "travelId = ? and day = ? and placeName = ? and type in('photo','text','voice','video') and time < ? and state <> ? order by row desc limit 1";
            e = getOne(null, sql, new String[] { travelId, "" + placeEntity.getDay(), placeEntity.getPlaceName(), entity.getTime(), "3" });
            if (e != null) {
                row = e.getRow() + 1;
            } else {
                row = placeEntity.getRow() + 1;
            }
            updateRow("travelId = ? and row >= ?", new String[]{ travelId, "" + row }, 1);
            entity.setDay(placeEntity.getDay());
            entity.setPlaceId(placeEntity.getPlaceId());
            entity.setPlaceName(placeEntity.getPlaceName());
            entity.setRow(row);
            if (entity.getState() != 1) {
                entity.setState(2);
            }
            update(entity, "id = ?", new String[]{ entity.getId() });
        }
    }

    /**
     * Detaches the record from its place only when the nearest place-type header before it comes
     * after the nearest day header, which means it sits inside a place section of that day.
     * Otherwise it returns false and changes nothing.
     */
    public boolean unrelatePhoto(String recordId) {
        RecordEntity entity = getOne(null, "id = ?", new String[]{ recordId });
        if (entity == null) {
            return false;
        }
        String travelId = entity.getTravelId();
        String select = "travelId = ? and type in ('place','restaurant','hotel','tip') and row < ? order by row desc limit 1";
        RecordEntity e = getOne(null, select, new String[]{ travelId, String.valueOf(entity.getRow()) });
        select = "travelId = ? and type == 'day' and row < ? order by row desc limit 1";
        RecordEntity dayEntity = getOne(null, select, new String[]{ travelId, String.valueOf(entity.getRow()) });
        // Rows between the day header and the record shift up by 1 into the record's old slot, and
        // the record moves to directly under the header. For example, with the day at 3, the place
        // at 4 and photos at 5 and 6, unrelating row 6 moves rows 4 and 5 to 5 and 6 and the photo
        // to 4.
        if (e != null && dayEntity != null && (e.getRow() >= dayEntity.getRow())) {
            updateRow("travelId = ? and row > ? and row < ?", new String[]{ travelId, String.valueOf(dayEntity.getRow()), String.valueOf(entity.getRow()) }, 1);
            entity.setPlaceId("0");
            entity.setPlaceName("");
            entity.setRow(dayEntity.getRow() + 1);
            // The state becomes 2 here even when it was 1.
            entity.setState(2);
            update(entity, "id = ?", new String[]{ entity.getId() });
            return true;
        }
        return false;
    }

    /**
     * Returns without writing when the trip is not found. Otherwise autoFixTravel runs first, so
     * headers it removes are gone from the list read below.
     */
    public void updateTravel(String travelId) {
        TravelDAO dao = new TravelDAO(context);
        TravelEntity t = dao.getOne(null, "id = ?", new String[]{ travelId });
        if (t == null) {
            return ;
        }
        
        autoFixTravel(travelId);
        
        ArrayList<RecordEntity> list = query(null, "travelId = ? and state <> ? order by row asc", new String[] { travelId, "3" }, null);
        int p = 0, tx = 0;
        String first = "", last = "";
        // Record type 6 increments the photo count and type 7 the text count. Type 1 rows, in row
        // order, give the first and last day.
        for (RecordEntity e : list) {
            if (e.getRecordType() == 1) {
                if (first.equals("")) {
                    first = e.getDay();
                }
                last = e.getDay();
            }
            if (e.getRecordType() == 6) {
                p++;
            }
            if (e.getRecordType() == 7) {
                tx++;
            }
        }
        t.setPhotoCount("" + p);
        t.setTextCount("" + tx);
        if (!TextUtils.isEmpty(first)) {
            int diff = StringUtils.dayDiff(first, last);
            // The day count is the day difference plus one, inclusive, so a difference of 2 gives
            // 3. A negative difference gives 1. Both dayCount and oTime stay unchanged when the
            // trip has no type-1 record.
            t.setDayCount("" + ((diff >= 0) ? ++diff : 1));
            t.setoTime("" + StringUtils.convertYYMMDDtoSeconds(first));
        }
        
        dao.update(t, "id = ?", new String[]{ travelId });
    }
    
    /**
     * Walks the trip's records in row order and repairs them. Items before the first day header
     * get day "" and place "0".
     */
    public void autoFixTravel(String travelId) {
        ArrayList<RecordEntity> list = query(null, "travelId = ? and state <> ? order by row asc", new String[] { travelId, "3" }, null);
        
        String lastday = "";
        RecordEntity lastdayEntity = null;
        boolean isLastEntityDay = true;
        String placeId = "0";
        String placeName = "";
        for (RecordEntity e : list) {
            if (e.getRecordType() == 1) {
                // A header whose day is not later than the previous kept header, compared as text,
                // is deleted, so duplicate or out-of-order days are removed.
                if (e.getDay().compareTo(lastday) <= 0) {
                    delete(e);
                    continue;
                } else {
                    // A kept header directly followed by another header has no items and is
                    // deleted. The check after the loop does the same for a trailing header.
                    if (isLastEntityDay && lastdayEntity != null) {
                        delete(lastdayEntity);
                    }
                    lastdayEntity = e;
                    lastday = e.getDay();
                    placeId = "0";
                    placeName = "";
                    isLastEntityDay = true;
                }
            } else {
                isLastEntityDay = false;
                
                // Record types 2 to 5 become the current place. Every later item is given the
                // current day and place, and is written only when one of them differs.
                if (e.getRecordType() >= 2 && e.getRecordType() <= 5) {
                    placeId = e.getPlaceId();
                    placeName = e.getPlaceName();
                } else {
                    if (e.getDay().equals(lastday) && e.getPlaceId().equals(placeId) && e.getPlaceName().equals(placeName)) {
                        
                    } else {
                        e.setDay(lastday);
                        e.setPlaceId(placeId);
                        e.setPlaceName(placeName);
                        // The entity is written as read apart from day and place, so this repair
                        // does not change its state to 2.
                        update(e, "id = ?", new String[]{ e.getId() });
                    }
                }
            }
        }
        
        if (isLastEntityDay && lastdayEntity != null) {
            delete(lastdayEntity);
        }
    }
}
