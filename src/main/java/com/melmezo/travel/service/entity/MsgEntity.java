/*
 * Holds one message as strings filled by setters and read back by getters. No field is parsed, so
 * every value stays null until set and is returned as given.
 */
package com.melmezo.travel.service.entity;

/**
 * A private message.
 */
public class MsgEntity extends BaseEntity {
	private String content;
	/**
	 * cTime, lastReadTime and mTime are all kept as text, so any comparison between them depends
	 * on the caller's parsing.
	 */
	private String cTime;
	private String fromUserId;
	private String id;
	/**
	 * inbox and sendbox are independent strings, and the class doesn't tie them to fromUserId or
	 * toUserId.
	 */
	private String inbox;
	private String lastReadTime;
	private String mTime;
	private String replyId;
	private String sendbox;
	private String status;
	private String title;
	private String toUserId;
	/**
	 * type and status are free strings, and no set of allowed values is enforced here.
	 */
	private String type;
	private String userFace;
	private String userName;
	private String voice;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getInbox() {
		return inbox;
	}

	public void setInbox(String inbox) {
		this.inbox = inbox;
	}

	public String getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(String lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	/**
	 * getmTime keeps a lowercase m after get, so JavaBeans naming yields the property mTime, like
	 * the field, whereas getMTime would yield MTime.
	 */
	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getSendbox() {
		return sendbox;
	}

	public void setSendbox(String sendbox) {
		this.sendbox = sendbox;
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
