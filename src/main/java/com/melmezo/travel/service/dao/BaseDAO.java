package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.net.Uri;

import com.melmezo.travel.service.entity.BaseEntity;

import java.util.ArrayList;

/**
 * DAO的基类
 */
public abstract class BaseDAO {
	
	/** 在清单文件里面申明匹配Provider的唯一字符串 */
    public final static String AUTHORITIES = "Travel517Authorities";
    
    /** URI路径分割字符 */
    protected final static char CHARACTER_SLASH = '/';
    
    /** 数据库表名 */
    public final static String TABLE_USER = "TABLE_USER";
    
    /** 数据库表名 */
    public final static String TABLE_TRAVEL = "TABLE_TRAVEL";
    
    /** 数据库表名 */
    public final static String TABLE_RECORD = "TABLE_RECORD";
    
    /** 数据库表名 */
    public final static String TABLE_TRACK = "TABLE_TRACK";
    
    /** 数据库表名 */
    public final static String TABLE_PHOTO = "TRACK_PHOTO";
    
    /** 数据库表名 */
    public final static String TABLE_SETTING = "TABLE_SETTING";
    
    /** 数据库表名 */
    public final static String TABLE_TRAVEL_PLACE = "TABLE_TRAVEL_PLACE";
    
    /** 数据库表名 */
    public final static String TABLE_TRAVEL_LOCUS = "TABLE_TRAVEL_LOCUS";
    
    /** 数据库表名 */
    public final static String TABLE_PLACE = "TABLE_PLACE";
    
    /** 数据库表名 */
    public final static String TABLE_NOTIFY = "TABLE_NOTIFY";
    
    /** 数据库表名 */
    public final static String TABLE_MSG= "TABLE_MSG";
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_USER = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_USER).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_TRAVEL = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_TRAVEL).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_RECORD = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_RECORD).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_TRACK = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_TRACK).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_PHOTO = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_PHOTO).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_SETTING = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_SETTING).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_TRAVEL_PLACE = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_TRAVEL_PLACE).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_TRAVEL_LOCUS = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_TRAVEL_LOCUS).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_PLACE = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_PLACE).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_NOTIFY = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_NOTIFY).toString());
    
    /** 匹配访问数据表，必须唯一 */
    public final static Uri URI_MSG = Uri.parse(new StringBuffer()
    .append(ContentResolver.SCHEME_CONTENT).append("://").append(AUTHORITIES)
    .append(CHARACTER_SLASH).append(TABLE_MSG).toString());
    
    /**
     * 查询数据库
     * @param fields 所要返回的字段
     * @param selection where 语句
     * @param selectionArgs where语句里面的占位符(?)对应的值
     * @param sortOrder 排序
     * @return 返回Entity数组的List列表
     */
    public abstract ArrayList<? extends BaseEntity> query(
    		String[] fields, String selection,String[] selectionArgs, String sortOrder);
    
    /**
     * 插入单个Entity
     * @param entity 插入的Entity
     */
    public abstract <T extends BaseEntity> void insert(T entity);
    
    /**
     * 插入Entity数组
     * @param entityList insert的Entity数组
     */
    public abstract <T extends BaseEntity> void insert(ArrayList<T> entityList);
    
    /**
     * 更新Entity
     * @param entity 更新后的Entity
     * @param where where语句
     * @param selectionArgs 占位符值
     */
    public abstract <T extends BaseEntity> void update(T entity, String where, String[] selectionArgs);
    
    /**
     * 删除
     * @param where where语句
     * @param selectionArgs 占位符值
     */
    public abstract void delete(String where, String[] selectionArgs);
    
    /** 创建表的字符串 */
    public abstract String createTableString();
    
    /** 销毁表的字符串 */
    protected final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    
    /** 获取删除表的字符串 */
    public abstract String dropTable();

    /**
     * 获取本地ID(local_数字)，重复时重新生成
     * @return 未被占用的本地ID
     */
    public String getNewLocalId() {
    	// Holds the latest random candidate, so the value returned after the loop is the same one
    	// that was last checked.
    	long temp;
    	ArrayList<? extends BaseEntity> list;
    	// Draws a candidate and looks it up, repeating until no row has that id.
    	do {
    		// Math.random() is in [0,1), so after scaling and rounding the candidate runs from 0
    		// to 1000000 inclusive. For example, 0.1234567 gives 123456.7, which rounds to 123457.
    		temp = Math.round(Math.random() * 1000000);// 获取0-1000000的随机数
    		// Asks the subclass for rows whose id column equals the candidate, so the subclass
    		// table must have an id column. A null projection and a null sort are passed because
    		// only the row count is used.
    		list = query(null, "id = ?", new String[]{"local_" + temp}, null);
    	} while(list.size() != 0);
    	
    	// Rebuilds the string from the last candidate, which the loop has just found unused,
    	// giving for example "local_123457".
    	return "local_" + temp;
    }
    
    /**
     * 提取第一条数据
     * @return 返回第一个Entity或为null
     */
    public BaseEntity getOne(String[] fields, String selection,String[] selectionArgs) {
    	// Stays null when nothing matches, so callers must check for null.
    	BaseEntity entity = null;
    	// The sort order is null, so "first" is whichever row the provider returns first, not a
    	// defined ordering.
    	ArrayList<? extends BaseEntity> list = query(fields, selection,selectionArgs, null);
    	// An empty result skips the get(0) call, which would otherwise throw on an empty list.
    	if(list.size() != 0) {
    		entity = list.get(0);
    	}
    	
    	// Returns the entity as the base type, so callers cast it to the concrete entity class of
    	// the subclass.
    	return entity;
    }
}
