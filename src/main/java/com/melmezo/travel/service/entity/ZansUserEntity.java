/*
 * Holds one like, with the liker's name and face, its time, and the record and travel ids, all as
 * strings. Only id and userFace have getters; the other four fields can be set but not read back
 * through this class.
 */
package com.melmezo.travel.service.entity;

/**
 * A like by a user.
 */
public class ZansUserEntity extends BaseEntity {
	private String cTime;
	private String id;
	private String recordId;
	private String travelId;
	private String userFace;
	private String userName;

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
