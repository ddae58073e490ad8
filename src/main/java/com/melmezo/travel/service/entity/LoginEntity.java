/*
 * Pairs a session id string with a user entity. getUser returns the same object that was set, so
 * changes to it show here.
 */
package com.melmezo.travel.service.entity;

/**
 * A login result: the session and the user.
 */
public class LoginEntity extends BaseEntity {
	private String sessionId;
	private UserEntity user;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}
}
