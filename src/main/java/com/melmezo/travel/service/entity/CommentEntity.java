/*
 * Carries one comment as strings filled through setters and read back through getters, with no
 * parsing, validation or links between fields. Every value is null until it is set.
 */
package com.melmezo.travel.service.entity;

/**
 * A comment on a travel, a record or a photo, or a reply to one.
 */
public class CommentEntity extends BaseEntity {
	/**
	 * commentId and id are independent fields, as are replyId and the hfUserId/hfUserName pair.
	 * The class never copies or checks one against another.
	 */
	private String commentId;
	private String content;
	/**
	 * The time is kept as text exactly as set, so ordering comments by it compares strings unless
	 * the caller parses them first.
	 */
	private String cTime;
	private String device;
	private String hfUserId;
	private String hfUserName;
	private String id;
	private String photoPath;
	private String recordId;
	private String replyId;
	private String status;
	/**
	 * travelId, recordId and photoPath may all be set at once, and nothing here marks which one
	 * the comment belongs to.
	 */
	private String travelId;
	private String userFace;
	private String userId;
	private String userName;
	private String voice;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * By JavaBeans naming, getcTime and setcTime give the property cTime, which matches the field.
	 * Renaming them getCTime would derive CTime instead, because a leading double capital is left
	 * as it is.
	 */
	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getHfUserId() {
		return hfUserId;
	}

	public void setHfUserId(String hfUserId) {
		this.hfUserId = hfUserId;
	}

	public String getHfUserName() {
		return hfUserName;
	}

	public void setHfUserName(String hfUserName) {
		this.hfUserName = hfUserName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTravelId() {
		return travelId;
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

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
