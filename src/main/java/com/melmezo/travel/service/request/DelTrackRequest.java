/*
 * Builds the POST that deletes one track. sessionId and trackId are fixed at construction and
 * become a two-field UTF-8 form sent to the base-class delete-track endpoint constant. Each
 * executeToEntity call creates a new HttpPost, so the same instance can be sent again.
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
 * 删除一条足迹
 * 
 */
public class DelTrackRequest extends BasePostRequest {
	private String sessionId;
	private String trackId;
	

	
	/**
	 * Private so that a request always carries both ids.
	 */
	@SuppressWarnings("unused")
	private DelTrackRequest() {

	}

	public DelTrackRequest(String sessionId,String trackId) {
		this.sessionId = sessionId;
		this.trackId=trackId;

	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_DELTRACK);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"sessionId", sessionId));
		nameValuePairs.add(new BasicNameValuePair(
				"trackId", trackId));
		// Explicit UTF-8 keeps the encoding independent of the device default.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
