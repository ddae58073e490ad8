/*
 * Builds a paged POST that lists the signed-in user's own travels. count, page and the session id
 * are stored at construction and posted as a UTF-8 URL-encoded form to the base-class endpoint
 * constant. Unlike the fans and follows requests, the session id is always included.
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
 * 个人旅行
 * 
 */
public class MyTravelRequest extends BasePostRequest {
	private int count;
	private int page;
	private String sessionId;

	
	@SuppressWarnings("unused")
	private MyTravelRequest() {

	}

	public MyTravelRequest(String sessionId, int count, int page) {
		this.count = count;
		this.page = page;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_MY);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Prefixing "" gives the decimal text of the int, so count 15 becomes "15". No bounds are
		// applied.
		nameValuePairs.add(new BasicNameValuePair("count", ""
				+ count));
		nameValuePairs.add(new BasicNameValuePair("page", ""
				+ page));
		nameValuePairs.add(new BasicNameValuePair("sessionId",
				sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
