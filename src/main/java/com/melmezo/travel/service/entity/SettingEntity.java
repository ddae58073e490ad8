/*
 * Process-wide holder for user settings and login state. A single instance, created when the class
 * loads, is handed out by getInstance. Every caller shares it, so a setter changes the value for
 * all readers. The booleans start false and the strings start null until set.
 */
package com.melmezo.travel.service.entity;

public class SettingEntity extends BaseEntity {

	private boolean isWifiSync;
	private boolean isLocalSave;

	private String sessionId;
	private String loginUserId;

	private static SettingEntity entity = new SettingEntity();

	public static SettingEntity getInstance() {
		return entity;
	}

	private SettingEntity() {

	}

	public boolean isWifiSync() {
		return isWifiSync;
	}

	public void setWifiSync(boolean isWifiSync) {
		this.isWifiSync = isWifiSync;
	}

	public boolean isLocalSave() {
		return isLocalSave;
	}

	public void setLocalSave(boolean isLocalSave) {
		this.isLocalSave = isLocalSave;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

}
