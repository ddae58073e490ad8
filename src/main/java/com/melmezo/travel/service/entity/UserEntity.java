/*
 * Holds a user's profile: identity, images, counters, follow state and the names and ids of linked
 * accounts. Counters are ints that start at 0 and follow starts false, while every string starts
 * null; no method validates or converts a value.
 */
package com.melmezo.travel.service.entity;

/**
 * A user profile.
 */
public class UserEntity extends BaseEntity {
	private String birthday;
	private String connectTime;
	/**
	 * Linked accounts are stored as pairs of fields sharing a prefix, a _name string and a UserId
	 * string. There are six such pairs, and nothing ties the two halves of a pair together, so
	 * clearing one leaves the other as it was.
	 */
	private String db_name;
	private String dbUserId;
	private String email;
	private String face;
	/**
	 * Counters here are ints, unlike the string counters of TravelEntity and PlaceEntity, so they
	 * can be added directly, and they start at 0 rather than null.
	 */
	private int fanCount;
	/**
	 * Read through isFollow, following the JavaBeans rule for boolean getters, unlike getChecked
	 * in RecordEntity and getFlag in TrackEntity; false until set.
	 */
	private boolean follow;
	private int followCount;
	private String home_province;
	/**
	 * id and dbUserId are separate fields, and neither setter copies its value into the other.
	 */
	private String id;
	private String kx_name;
	private String kxUserId;
	private String mobile_bg;
	private String name;
	private int photoCount;
	private String qq_name;
	private String qqUserId;
	/**
	 * registerTime, connectTime and birthday are opaque strings; no format is checked here.
	 */
	private String registerTime;
	/**
	 * The score is a string even though the counters beside it are ints, so parse it before
	 * arithmetic.
	 */
	private String score;
	private String sex;
	private String sina_name;
	private String sinaUserId;
	/**
	 * Status is a string, as in TravelEntity and TrackEntity, while RecordEntity keeps an int
	 * status.
	 */
	private String status;
	private String top_bg;
	private int trackCount;
	private int travelCount;
	private String wx_name;
	private String wxUserId;
	private String xn_name;
	private String xnUserId;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(String connectTime) {
		this.connectTime = connectTime;
	}

	public String getDb_name() {
		return db_name;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public String getDbUserId() {
		return dbUserId;
	}

	public void setDbUserId(String dbUserId) {
		this.dbUserId = dbUserId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public String getHome_province() {
		return home_province;
	}

	public void setHome_province(String home_province) {
		this.home_province = home_province;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKx_name() {
		return kx_name;
	}

	public void setKx_name(String kx_name) {
		this.kx_name = kx_name;
	}

	public String getKxUserId() {
		return kxUserId;
	}

	public void setKxUserId(String kxUserId) {
		this.kxUserId = kxUserId;
	}

	public String getMobile_bg() {
		return mobile_bg;
	}

	public void setMobile_bg(String mobile_bg) {
		this.mobile_bg = mobile_bg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getQq_name() {
		return qq_name;
	}

	public void setQq_name(String qq_name) {
		this.qq_name = qq_name;
	}

	public String getQqUserId() {
		return qqUserId;
	}

	public void setQqUserId(String qqUserId) {
		this.qqUserId = qqUserId;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getSinaUserId() {
		return sinaUserId;
	}

	public void setSinaUserId(String sinaUserId) {
		this.sinaUserId = sinaUserId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTop_bg() {
		return top_bg;
	}

	public void setTop_bg(String top_bg) {
		this.top_bg = top_bg;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public int getTravelCount() {
		return travelCount;
	}

	public void setTravelCount(int travelCount) {
		this.travelCount = travelCount;
	}

	public String getWx_name() {
		return wx_name;
	}

	public void setWx_name(String wx_name) {
		this.wx_name = wx_name;
	}

	public String getWxUserId() {
		return wxUserId;
	}

	public void setWxUserId(String wxUserId) {
		this.wxUserId = wxUserId;
	}

	public String getXn_name() {
		return xn_name;
	}

	public void setXn_name(String xn_name) {
		this.xn_name = xn_name;
	}

	public String getXnUserId() {
		return xnUserId;
	}

	public void setXnUserId(String xnUserId) {
		this.xnUserId = xnUserId;
	}
}
