/*
 * Builds a paged POST that fetches the signed-in user's messages. The session id and the page size
 * and number, stored at construction, are sent as a UTF-8 URL-encoded form to the base-class
 * message endpoint constant. The ints are turned into decimal text.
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
 * 获取消息
 * 
 */
public class MsgRequest extends BasePostRequest {
	private String sessionId;
	private int count;
	private int page;

	
	@SuppressWarnings("unused")
	private MsgRequest() {

	}

	public MsgRequest(String sessionId, int count, int page) {
		this.sessionId = sessionId;
		this.count = count;
		this.page = page;
		
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_MSG);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId",
				sessionId));
		// For example, count 20 and page 3 are sent as "20" and "3". Nothing checks for zero or
		// negative values.
		nameValuePairs.add(new BasicNameValuePair("count", ""
				+ count));
		nameValuePairs.add(new BasicNameValuePair("page", ""
				+ page));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
