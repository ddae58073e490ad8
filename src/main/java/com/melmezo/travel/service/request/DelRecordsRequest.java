/*
 * Builds the URL-encoded POST for the delete-records endpoint with a record id and a session id.
 * The constructor takes sessionId first, but the form lists recordId first. Pair order in the body
 * follows the list, not the parameters.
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

public class DelRecordsRequest extends BasePostRequest {

	/**
	 * Sent unchecked; a null still produces a recordId pair.
	 */
	private String recordId;
	private String sessionId;

	/**
	 * private default constructor.
	 */
	private DelRecordsRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param sessionId
	 * @param recordId
	 */
	public DelRecordsRequest(final String sessionId, final String recordId) {
		this.recordId = recordId;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_DELRECORDS);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("recordId", recordId));
		paramList.add(new BasicNameValuePair("sessionId", sessionId));
		// UTF-8 encoding here is the source of the declared UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
