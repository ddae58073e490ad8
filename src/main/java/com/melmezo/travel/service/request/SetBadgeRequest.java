/*
 * Builds a form-encoded POST to the set-badge endpoint that sends a badge value with the session
 * id, both fixed at construction.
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

public class SetBadgeRequest extends BasePostRequest {
	
	private String sessionId;
	/**
	 * Held as a string and sent verbatim, so any numeric badge must be formatted by the caller.
	 */
	private String badge;
	
	private SetBadgeRequest(){}
	
	public SetBadgeRequest(String sessionId, String badge) {
		this.sessionId = sessionId;
		this.badge = badge;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETBADGE);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("badge",badge));
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		
		// UTF-8 encoding of the pair list is the step that may throw UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
	
}
