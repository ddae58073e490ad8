/*
 * Builds the POST that submits user feedback. The constructor keeps the session id, the feedback
 * text and a from value, and executeToEntity sends all three unchanged as a UTF-8 URL-encoded form
 * to the base-class feedback endpoint constant.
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
 * 反馈
 * 
 */
public class FeedBackRequest extends BasePostRequest {
	private String sessionId;
	private String content;
	private String from;

	@SuppressWarnings("unused")
	private FeedBackRequest() {

	}

	public FeedBackRequest(String sessionId, String content,String from) {
		this.sessionId = sessionId;
		this.content = content;
		this.from = from;
	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_FEEDBACK);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// UTF-8 is applied to the whole form, so feedback text outside ASCII survives the
		// encoding.
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs.add(new BasicNameValuePair("sessionId",
				sessionId));
		nameValuePairs.add(new BasicNameValuePair("from",
				from));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
