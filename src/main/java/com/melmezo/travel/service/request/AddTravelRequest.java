/*
 * Builds the URL-encoded form POST for the add endpoint from a session id, title, from value and
 * status. executeToEntity adds a fixed android value of "1" to the caller's values on every call.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AddTravelRequest extends BasePostRequest {

	private String sessionId;
	private String title;
	/**
	 * Stored as given and sent under the form name from.
	 */
	private String from;
	private String status;

	/**
	 * private default constructor.
	 */
	private AddTravelRequest() {

	}

	/**
	 * constructor.
	 */
	public AddTravelRequest(final String sessionId, final String title,
			final String from, final String status) {
		this.sessionId = sessionId;
		this.title = title;
		this.from = from;
		this.status = status;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_ADD);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("sessionId", sessionId));
		paramList.add(new BasicNameValuePair("title", title));
		paramList.add(new BasicNameValuePair("from", from));
		paramList.add(new BasicNameValuePair("status", status));
		// This pair is constant and cannot be changed through the constructor.
		paramList.add(new BasicNameValuePair("android", "1"));
		// UTF-8 keeps non-ASCII title text intact in the encoded body.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
