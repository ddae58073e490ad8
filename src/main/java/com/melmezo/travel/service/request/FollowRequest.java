/*
 * Builds the POST that follows one user. The session id of the acting user and the target uid are
 * posted as a two-field UTF-8 form to the base-class follow endpoint constant.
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
 * 关注用户
 * 
 */
public class FollowRequest extends BasePostRequest {
	private String uid;
	private String sessionId;


	@SuppressWarnings("unused")
	private FollowRequest() {

	}

	/**
	 * The session id comes first and the target uid second. Both are Strings, so swapping them
	 * still compiles.
	 */
	public FollowRequest(String sessionId,String uid) {
		this.uid = uid;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_FOLLOW);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		// Neither value is checked, so an empty uid is sent as given.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
