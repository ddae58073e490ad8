/*
 * Holds one photo's fields and its comment and like lists as given to setters. Counts and lists
 * are kept apart, and the class derives nothing from either.
 */
package com.melmezo.travel.service.entity;

import java.util.ArrayList;

/**
 * A photo of a photo wall, with its comments and likes.
 */
public class PhotoEntity extends BaseEntity {
	/**
	 * commentCount is stored on its own and isn't updated when commentList changes, so the two can
	 * differ.
	 */
	private int commentCount;
	/**
	 * The list fields hold the caller's lists by reference and are null until set. Edits made
	 * through getCommentList or getZanList change this entity's lists too.
	 */
	private ArrayList<CommentEntity> commentList;
	private String cTime;
	private int height;
	private String id;
	private String imagePath;
	private String info;
	/**
	 * lat and lng are text here, kept as given without parsing.
	 */
	private String lat;
	private String lng;
	/**
	 * getNeedRefresh uses the get form for a boolean. JavaBeans accepts this and names the
	 * property needRefresh.
	 */
	private boolean needRefresh;
	private String placeId;
	private String placeName;
	private int readCount;
	private int recommendCount;
	private String userFace;
	private String userName;
	private int width;
	/**
	 * zaned is an int, not a boolean, and the class reads and writes it like any other number.
	 */
	private int zaned;
	private ArrayList<ZansUserEntity> zanList;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public ArrayList<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentEntity> commentList) {
		this.commentList = commentList;
	}

	/**
	 * getcTime keeps the lowercase c so that the bean property is cTime, matching the field.
	 */
	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public boolean getNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getZaned() {
		return zaned;
	}

	public void setZaned(int zaned) {
		this.zaned = zaned;
	}

	public ArrayList<ZansUserEntity> getZanList() {
		return zanList;
	}

	public void setZanList(ArrayList<ZansUserEntity> zanList) {
		this.zanList = zanList;
	}
}
