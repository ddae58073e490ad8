/*
 * Builds the POST that ends a session. The only form field is the session id, sent UTF-8
 * URL-encoded to the base-class logout endpoint constant.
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
 * 退出登录
 * 
 */
public class LogoutRequest extends BasePostRequest {
	private String sessionId;

	@SuppressWarnings("unused")
	private LogoutRequest() {

	}

	public LogoutRequest(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_LOGOUT);
		// The capacity of 2 is only an initial size; a single pair is ever added, so it has no
		// effect on the request.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("sessionId",
				sessionId));
		// A null session id is not rejected here and goes into the form as given.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
		return httpPost;
	}
}
