/*
 * Builds the POST that deletes one track photo. The constructor keeps the session and photo ids,
 * and executeToEntity turns them into a UTF-8 URL-encoded form posted to a path appended to the
 * base-class domain constant.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除一张足迹照片
 * 
 */
public class DelTrackPhotoRequest extends BasePostRequest {
	private String sessionId;
	private String photoId;
	

	
	/**
	 * Private so that a request can't be built without both ids.
	 */
	@SuppressWarnings("unused")
	private DelTrackPhotoRequest() {

	}

	public DelTrackPhotoRequest(String sessionId,String photoId) {
		this.sessionId = sessionId;
		this.photoId=photoId;

	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		// No separator is added here; the path supplies its own leading slash.
		HttpPost httpPost = new HttpPost(TRAVEL517_DOMAIN + "/Mobile/deltrackphoto");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"sessionId", sessionId));
		nameValuePairs.add(new BasicNameValuePair(
				"photoId", photoId));
		// Neither id is checked for null or empty, so whatever the constructor got goes into the
		// form.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
