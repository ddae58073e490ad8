/*
 * Keeps the app's per-user state in one private SharedPreferences file. That state covers the
 * login session and profile, the sync and local-save switches, the last comment, the last edited
 * or inserted ids, a notice count, a push user id and a bitmask of third-party bindings. Reads go
 * through preference with a default for missing keys. Every write goes through the single editor
 * made in the constructor and is committed at once with commit(). Login state is not stored
 * directly: it is worked out from the session id and the user id, and Logout clears exactly those
 * two keys.
 */
package com.melmezo.travel.service.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.utils.ImageUtils;

/**
 * 用户信息存储，包含设置项
 */
public class CommonPreferenceDAO {
	
	/** 上次评论id */
	private final String ID = "ID";
	/** 游记id */
	private final String TRAVELID = "TRAVELID";
	/** 记录id */
	private final String RECORDID = "RECORDID";
	/** 用户id */
	private final String USERID = "USERID";
	/** 评论id */
	private final String COMMENTID = "COMMENTID";
	/** 状态 */
	private final String STATUS = "STATUS";
	/** 评论时间 */
	private final String CTIME = "CTIME";
	/** 文字评论 */
	private final String CONTENT = "CONTENT";
	/** 语音评论 */
	private final String VOICE = "VOICE";
	/** 回复的评论id */
	private final String REPLYID = "REPLYID";
	/** 回复人id */
	private final String HFUSERID = "HFUSERID";
	/** 设备 */
	private final String DEVICE = "DEVICE";
	/** 评论用户名 */
	private final String USERNAME = "USERNAME";
	/** 评论用户头像 */
	private final String USERFACE = "USERFACE";
	
	/** 最近编辑的游记id */
	private final String EDIT_TRAVELID = "EDIT_TRAVELID";
	
	/** 记录上次用户插入数据的记录id */
	private final String INSERT_RECORDID = "INSERT_RECORDID";
	
	/** 全局，是否采用wifi同步数据，默认为true */
	private String ISWIFISYNC = "ISWIFISYNC";
	
	/** 全局，是否采用转存本地，默认为true */
	private String ISLOCALSAVE = "ISLOCALSAVE";
	
	/** 登录用户id */
	private String LOGINUSERID = "LOGINUSERID";
	
	/** 登录用户昵称 */
	private String LOGINUSERNAME = "LOGINUSERNAME";
	
	/** 登录用户头像 */
	private String LOGINUSERFACE = "LOGINUSERFACE";
	
	/** Session */
	private String SESSIONID = "SESSIONID";
	
	/** 三方绑定 */
	private String THIRDBIND = "THIRDBIND";
	
	/** 系统消息数量 */
	private String NOTICENUM = "NOTICENUM";
		
	/** 百度云推送userid */
	private String BAIDUUSERID = "BAIDUUSERID";
	
	/**
	 * All getters read from this object, and it reflects each commit made through editor.
	 */
	private SharedPreferences preference;
	
	/**
	 * Created once and reused by every setter. Because each setter commits before it returns, no
	 * edit is left pending between calls.
	 */
	private SharedPreferences.Editor editor;

	public CommonPreferenceDAO(Context context) {
		 // MODE_PRIVATE keeps the file readable only by this app.
		 preference = context.getSharedPreferences("travel517", Context.MODE_PRIVATE);
		 editor = preference.edit();
	}
	
	
	/**
	 * 存储最近一次评论
	 * @param commendEntity 评论数据实体
	 */
	public void setLatestCommentEntity(CommentEntity commendEntity) {
		// commendEntity must not be null, because every field is read from it. Null string fields
		// are stored as null values.
		editor.putString(ID, commendEntity.getId());
		editor.putString(TRAVELID, commendEntity.getTravelId());
		editor.putString(RECORDID, commendEntity.getRecordId());
		editor.putString(USERID, commendEntity.getUserId());
		editor.putString(COMMENTID, commendEntity.getCommentId());
		editor.putString(STATUS, commendEntity.getStatus());
		editor.putString(CTIME, commendEntity.getcTime());
		editor.putString(CONTENT, commendEntity.getContent());
		editor.putString(VOICE, commendEntity.getVoice());
		editor.putString(REPLYID, commendEntity.getReplyId());
		editor.putString(HFUSERID, commendEntity.getHfUserId());
		editor.putString(DEVICE, commendEntity.getDevice());
		editor.putString(USERNAME, commendEntity.getUserName());
		editor.putString(USERFACE, commendEntity.getUserFace());
		// commit() writes synchronously on the calling thread, and its success flag is not used.
		editor.commit();
	}
	
	
	/**
	 * 得到最近一次评论
	 * @return 最近一次评论，没有时为null
	 */
	public CommentEntity getLatestCommentEntity() {
		CommentEntity commendEntity = null;
		// The ID key marks whether a saved comment exists. If it is missing or empty, null is
		// returned even when other comment keys still hold values.
		String id = preference.getString(ID,"");
		if(!TextUtils.isEmpty(id)){
			// Keys that were never written come back as "" rather than null.
			String travelId = preference.getString(TRAVELID, "");
			String recordId = preference.getString(RECORDID, "");
			String userId = preference.getString(USERID, "");
			String commentId = preference.getString(COMMENTID, "");
			String status = preference.getString(STATUS, "");
			String cTime = preference.getString(CTIME, "");
			String content = preference.getString(CONTENT, "");
			String voice = preference.getString(VOICE, "");
			String replyId = preference.getString(REPLYID, "");
			String hfuserId = preference.getString(HFUSERID, "");
			String device = preference.getString(DEVICE, "");
			String userName = preference.getString(USERNAME, "");
			String userFace = preference.getString(USERFACE, "");
			
			commendEntity = new CommentEntity();
			commendEntity.setId(id);
			commendEntity.setTravelId(travelId);
			commendEntity.setRecordId(recordId);
			commendEntity.setUserId(userId);
			commendEntity.setCommentId(commentId);
			commendEntity.setStatus(status);
			commendEntity.setcTime(cTime);
			commendEntity.setContent(content);
			commendEntity.setVoice(voice);
			commendEntity.setReplyId(replyId);
			commendEntity.setHfUserId(hfuserId);
			commendEntity.setDevice(device);
			commendEntity.setUserName(userName);
			commendEntity.setUserFace(userFace);
		}
		return commendEntity;
	}
	
	
	/**
	 * 清除最近一次评论
	 */
	public void removeLatestCommentEntity() {
		// Only ID is removed. The other comment keys stay, but getLatestCommentEntity then returns
		// null because it checks ID first.
		editor.remove(ID);
		editor.commit();
	}

	
	/**
	 * 获取sessionId
	 */
	public String getSessionId() {
		// Returns "" when no session is stored, and isLogined treats that as logged out.
		return preference.getString(SESSIONID, "");
	}
	
	/**
	 * 设置sessionId
	 */
	public void setSessionId(String sessionId) {
		editor.putString(SESSIONID, sessionId);
		editor.commit();
	}
	
	
	/**
	 * 获取登录用户ID
	 */
	public String getLoginUserId() {
		return preference.getString(LOGINUSERID, "");
	}
	
	
	/**
	 * 设置登录用户ID
	 * @param loginUserId
	 */
	public void setLoginUserId(String loginUserId) {
		editor.putString(LOGINUSERID, loginUserId);
		editor.commit();
	}
	
	
	/**
	 * 获取登录用户昵称
	 */
	public String getLoginUserName() {
		return preference.getString(LOGINUSERNAME, "");
	}
	
	
	/**
	 * 设置登录用户昵称
	 * @param loginUserName
	 */
	public void setLoginUserName(String loginUserName) {
		editor.putString(LOGINUSERNAME, loginUserName);
		editor.commit();
	}
	
	
	/**
	 * 获取登录用户头像
	 */
	public String getLoginUserFace() {
		return preference.getString(LOGINUSERFACE, "");
	}
	
	
	/**
	 * 设置登录用户头像
	 * @param loginUserFace
	 */
	public void setLoginUserFace(String loginUserFace) {
		editor.putString(LOGINUSERFACE, loginUserFace);
		editor.commit();
	}
	
	
	/**
	 * 获取“是否采用wifi同步数据”设置
	 */
	public boolean isWifiSync() {
		// Defaults to true when the user has never changed the setting.
		return preference.getBoolean(ISWIFISYNC, true);
	}
	
	
	/**
	 * 设置“是否采用wifi同步数据”
	 * @param isWifiSync
	 */
	public void setWifiSync(boolean isWifiSync) {
		editor.putBoolean(ISWIFISYNC, isWifiSync);
		editor.commit();
	}
	
	
	/**
	 * 获取是否本地存储 设置
	 */
	public boolean isLocalSave() {
		// Defaults to true when never set.
		return preference.getBoolean(ISLOCALSAVE, true);
	}
	
	
	/**
	 * 设置是否本地存储
	 * @param isLocalSave
	 */
	public void setLocalSave(boolean isLocalSave) {
		editor.putBoolean(ISLOCALSAVE, isLocalSave);
		editor.commit();
	}
	
	/**
	 * 判断用户是否已经登录
	 */
	public boolean isLogined() {
		// Both the session id and the user id must be non-empty. Clearing either one makes the
		// user count as logged out.
		if(TextUtils.isEmpty(getSessionId()) || TextUtils.isEmpty(getLoginUserId())) {// 没有session，没有userID，就是没有登录
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * 注销登录
	 */
	public void Logout() {
		//清除登录去掉的数据
		editor.remove(LOGINUSERID);
		// Only the user id and the session are removed. The name, the avatar and the binding
		// bitmask stay stored until they are overwritten.
		editor.remove(SESSIONID);
		editor.commit();
	}
	
	
	/**
	 * 存储“最后编辑游记id”
	 * @param travelId 游记id
	 */
	public void setLastEditTravelId(String travelId) {
		editor.putString(EDIT_TRAVELID, travelId);
		editor.commit();
	}
	
	
	/**
	 * 清除“最后编辑游记id”
	 */
	public void clearLastEditTravelId() {
		// Stores "" instead of removing the key. The getter returns "" in both cases, so callers
		// cannot tell the two apart.
		editor.putString(EDIT_TRAVELID, "");
		editor.commit();
	}
	
	
	/**
	 * 得到最近编辑的游记id
	 */
	public String getLastEditTravelId() {
		return preference.getString(EDIT_TRAVELID,"");
	}
	
	
	/**
	 * 存储“最后插入时间记录id”
	 * @param recordId 时间记录id
	 */
	public void setLastInsertRecordId(String recordId) {
		editor.putString(INSERT_RECORDID, recordId);
		editor.commit();
	}
	
	
	/**
	 * 清除“最后插入时间记录id”
	 */
	public void clearLastInsertRecordId() {
		// Same as clearLastEditTravelId: the key is blanked to "", not removed.
		editor.putString(INSERT_RECORDID, "");
		editor.commit();
	}
	

	/**
	 * 获取“最后插入时间记录id”
	 */
	public String getLastInsertRecordId() {
		return preference.getString(INSERT_RECORDID,"");
	}
	
	
	/**
	 * 获取用户系统消息数量
	 */
	public int getNoticeNum() {
		// Defaults to 0 when no count has been stored.
		return preference.getInt(NOTICENUM,0);
	}
	
	
	/**
	 * 修改用户系统消息数量
	 * @param noticeNum 消息数量
	 */
	public void setNoticeNum(int noticeNum) {
		editor.putInt(NOTICENUM, noticeNum);
		editor.commit();
	}
	
	
	/**
	 * 获取百度云推送userid
	 */
	public String getBaiduUserId() {
		return preference.getString(BAIDUUSERID,"");
	}
	
	
	/**
	 * 存储百度云推送userid
	 * @param baiduUserId 百度云推送userid
	 */
	public void setBaiduUserId(String baiduUserId) {
		editor.putString(BAIDUUSERID, baiduUserId);
		editor.commit();
	}
	
	
	/**
	 * 清除缓存
	 */
	public void clearCacheDir(Context context) {
		// Works on the context passed in here, not on the context used to open the preferences.
		String filePath = ImageUtils.getAvailableCacheDir(context);
		ImageUtils.DeleteFolder(filePath);
	}
	
	
	/**
	 * 记录成功绑定的第三方
	 * 微信2^0、QQ2^1、微博2^2
	 * 组合最大值为7，0不绑定
	 */
	public void setBindThird(String sinaUserId,String QQUserId,String WXUserId) {
		// Rebuilds the bitmask from scratch: WeChat is bit 0 (1), QQ is bit 1 (2) and Weibo is bit
		// 2 (4). For example, sina "0", QQ "123" and WX "" give 0 + 2 + 0 = 2, so only isQQBind
		// returns true.
		int bindThird = 0;
		// Only the Weibo id also treats the string "0" as not bound. The other two count any
		// non-empty value as bound.
		bindThird = bindThird + ((TextUtils.isEmpty(sinaUserId) || "0".equals(sinaUserId)) ? 0 : 4);
		bindThird = bindThird + (TextUtils.isEmpty(QQUserId) ? 0 : 2);
		bindThird = bindThird + (TextUtils.isEmpty(WXUserId) ? 0 : 1);
		editor.putInt(THIRDBIND, bindThird);
		editor.commit();
	}
	
	
	/**
	 * unbind时设置
	 */
	public void setUnbind(String type) {
		// The flag's value is subtracted directly, so callers must pass only a type that is
		// currently bound. For example, 3 (WeChat plus QQ) with "qq" gives 1. An unknown type
		// matches no case and writes the value back unchanged. A null type throws, because the
		// switch is on a String.
		int bindThird = preference.getInt(THIRDBIND, 0);
		switch (type) {
		case "wx":
			bindThird--;
			break;
		case "qq":
			bindThird = bindThird - 2;
			break;
		case "sina":
			bindThird = bindThird - 4;
			break;
		}
		editor.putInt(THIRDBIND, bindThird);
		editor.commit();
	}
	
	
	/**
	 * 微信绑定
	 */
	public boolean isWXBind() {
		int bindThird = preference.getInt(THIRDBIND, 0);
		// Tests bit 0. For example, 3 & 1 = 1 gives true.
		return (bindThird & 0x01) == 0x01;
	}
	
	
	/**
	 * QQ绑定
	 */
	public boolean isQQBind() {
		int bindThird = preference.getInt(THIRDBIND, 0);
		// Masks bit 1 and shifts it down. For example, 6 & 2 = 2, then 2 >> 1 = 1, which gives
		// true.
		return ((bindThird & 0x02) >> 1) == 0x01;
	}
	
	
	/**
	 * 微博绑定
	 */
	public boolean isWBBind() {
		int bindThird = preference.getInt(THIRDBIND, 0);
		// Masks bit 2 and shifts it down. For example, 5 & 4 = 4, then 4 >> 2 = 1, which gives
		// true.
		return ((bindThird & 0x04) >> 2) == 0x01;
	}
}
