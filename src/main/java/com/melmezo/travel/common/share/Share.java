/*
 * Holds one platform binding (uid, token, user name, expiry, bind time, enabled flag) and flattens
 * it into one labelled string for storage.
 */
package com.melmezo.travel.common.share;

import java.io.Serializable;

public class Share implements Serializable{
	/**平台用户UID*/
	public String uid;
	/**授权口令 */
	public String accessToken;
	public String userName;
	/**有效期*/
	public long expiresTime; 
	/**绑定的时间戳*/
	public long bindTime; 
	
	public boolean isOpen = true;
	
	public static final String SEPARATE = "|||";
	
	public static final String UID = "uid:";
	public static final String ACCESS_TOKEN = "accessToken:";
	public static final String EXPIRES_TIME = "expiresTime:";
	public static final String BIND_TIME = "bindTime:";
	public static final String IS_OPEN = "isOpen:";
	public static final String USER_NAME = "userName:";
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(UID).append(uid).append(SEPARATE).append(ACCESS_TOKEN).append(accessToken).append(SEPARATE);
		sBuilder.append(USER_NAME).append(userName).append(SEPARATE);
		sBuilder.append(EXPIRES_TIME).append(expiresTime).append(SEPARATE).append(BIND_TIME).append(bindTime).append(SEPARATE).append(IS_OPEN).append(isOpen).append(SEPARATE);
		return sBuilder.toString();
	}
}
