/*
 * Holds one photo of a footprint: its picture reference, time stamps, position, counters and the
 * ids stored in trackId, recordId and travelId, all as strings with no checks. It implements
 * Serializable so it can be carried inside a serialized TrackEntity photo list.
 */
package com.melmezo.travel.service.entity;

import java.io.Serializable;

/**
 * A photo of a footprint.
 */
public class TrackPhotoEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bTime;
	/**
	 * The counters are strings, unlike the int commentCount and recommendCount of RecordEntity.
	 * Parse them before adding or comparing, because as text "10" sorts before "9".
	 */
	private String commentCount;
	private String cTime;
	private String id;
	private String lat;
	private String lng;
	private String pic;
	private String readCount;
	private String recommendCount;
	/**
	 * These ids are plain strings; nothing here checks that they match an existing record, track
	 * or travel.
	 */
	private String recordId;
	private String trackId;
	private String travelId;

	public String getbTime() {
		return bTime;
	}

	public void setbTime(String bTime) {
		this.bTime = bTime;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getTravelId() {
		return travelId;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}
}
