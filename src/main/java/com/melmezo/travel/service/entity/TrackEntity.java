/*
 * Holds one footprint with its time stamps, position, status and the list of its photos. The class
 * and its photo type both implement Serializable, so a whole footprint and its photos can go
 * through Java serialization as one object graph. Every field starts null or false and changes
 * only through its setter.
 */
package com.melmezo.travel.service.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A footprint.
 */
public class TrackEntity extends BaseEntity implements Serializable {
	/**
	 * Fixed so that Java serialization does not derive a class id from the field set.
	 */
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String address;
	private String bTime;
	private String cTime;
	private String evaluate;
	private boolean flag;
	private String id;
	private String lat;
	private String lng;
	private String mTime;
	/**
	 * Declared as ArrayList, which is serializable, rather than as List. The getter hands out this
	 * same list object, so any change made through it changes the footprint.
	 */
	private ArrayList<TrackPhotoEntity> photoList;
	private String place;
	private String placeId;
	/**
	 * Status is a string here, while RecordEntity keeps its status as an int, so compare it as
	 * text.
	 */
	private String status;
	private String time;
	private String title;
	private String userId;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getbTime() {
		return bTime;
	}

	public void setbTime(String bTime) {
		this.bTime = bTime;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * mTime has only a setter, so its value can be set but not read back through this class.
	 */
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public ArrayList<TrackPhotoEntity> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<TrackPhotoEntity> photoList) {
		this.photoList = photoList;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
