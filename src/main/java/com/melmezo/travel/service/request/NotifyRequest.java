/*
 * Builds a form-encoded POST to the notify endpoint that carries a session id, a page size and a
 * page number; callers fill all three through the constructor and then call executeToEntity for
 * the ready request.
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

public class NotifyRequest extends BasePostRequest {
	
	private String sessionId;
	private int count;
	private int page;
	
	private NotifyRequest(){}
	
	public NotifyRequest(String sessionId, int count, int page) {
		this.sessionId = sessionId;
		this.count = count;
		this.page = page;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_NOTIFY);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		// The ints become decimal text by concatenation, so count 20 and page 1 are sent as "20"
		// and "1".
		paramList.add(new BasicNameValuePair("count",""+count));
		paramList.add(new BasicNameValuePair("page",""+page));
		
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
