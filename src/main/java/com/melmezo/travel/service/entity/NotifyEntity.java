/*
 * Keeps one notification's fields as set, with one nested record entity beside plain strings. No
 * getter derives anything, and unset fields read null.
 */
package com.melmezo.travel.service.entity;

/**
 * A notification.
 */
public class NotifyEntity extends BaseEntity {
	/**
	 * action, status and info are unchecked strings, and no values for them are defined or tested
	 * here.
	 */
	private String action;
	private String commentId;
	private String cTime;
	private String fromUserId;
	private String id;
	private String info;
	private String pic;
	/**
	 * record and recordId are separate. Setting the nested record doesn't fill recordId, and the
	 * two are never checked to match.
	 */
	private RecordEntity record;
	private String recordId;
	private String status;
	private String title;
	private String toUserId;
	private String userFace;
	private String userName;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	/**
	 * The accessor names keep the lowercase c so that the JavaBeans property stays cTime, as the
	 * field is named.
	 */
	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public RecordEntity getRecord() {
		return record;
	}

	/**
	 * Keeps the caller's record object itself, so later changes to it show through getRecord.
	 */
	public void setRecord(RecordEntity record) {
		this.record = record;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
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
}
