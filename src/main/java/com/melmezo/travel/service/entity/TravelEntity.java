/*
 * Holds one travel's metadata, counters, author details and time stamps behind plain getters and
 * setters. The counter fields and cover start non-null, every other string starts null, and state
 * is an int that starts at 0. No method checks or converts a value, so a setter given null or
 * non-numeric text replaces the "0" default, and parsing that counter then fails.
 */
package com.melmezo.travel.service.entity;

/**
 * A travel. The counters start at "0": screens parse them as integers, also for a travel just
 * created on the phone.
 */
public class TravelEntity extends BaseEntity {
	private String blogId;
	private String commentCount = "0";
	/**
	 * Starts empty rather than null, so readers can test its length without a null check before
	 * any setter runs.
	 */
	private String cover = "";
	/**
	 * cTime, dTime, mTime and oTime are opaque strings; no format or order among them is enforced
	 * here.
	 */
	private String cTime;
	private String dayCount = "0";
	private String device;
	private String dTime;
	private String fromApp;
	private String id;
	private String info;
	private String level;
	/**
	 * localId sits beside id; both are free strings, and no method ties one to the other.
	 */
	private String localId;
	private String mTime;
	private String oTime;
	/**
	 * Each count is kept as decimal text, so raising one, for example photoCount from "3" to "4",
	 * means parsing, adding and setting the string back; nothing here updates the counts together.
	 */
	private String photoCount = "0";
	private String placeCount = "0";
	private String placeId;
	private String readCount = "0";
	private String recommendCount = "0";
	private String sound;
	/**
	 * The only int field, starting at 0. It sits beside the string status, and neither setter
	 * touches the other value.
	 */
	private int state;
	private String status;
	private String textCount = "0";
	private String title;
	private String track;
	private String type;
	/**
	 * Author details stored on the travel itself; they are separate from any UserEntity, and this
	 * class does not keep the two in sync.
	 */
	private String userFace;
	private String userId;
	private String userName;
	private String videoCount = "0";
	private String voiceCount = "0";

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getdTime() {
		return dTime;
	}

	public void setdTime(String dTime) {
		this.dTime = dTime;
	}

	public String getFromApp() {
		return fromApp;
	}

	public void setFromApp(String fromApp) {
		this.fromApp = fromApp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getoTime() {
		return oTime;
	}

	public void setoTime(String oTime) {
		this.oTime = oTime;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	public String getPlaceCount() {
		return placeCount;
	}

	public void setPlaceCount(String placeCount) {
		this.placeCount = placeCount;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(String recommendCount) {
		this.recommendCount = recommendCount;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTextCount() {
		return textCount;
	}

	public void setTextCount(String textCount) {
		this.textCount = textCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}

	public String getVoiceCount() {
		return voiceCount;
	}

	public void setVoiceCount(String voiceCount) {
		this.voiceCount = voiceCount;
	}
}
