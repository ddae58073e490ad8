/*
 * Builds a form-encoded POST to the set-token endpoint that sends the session id and a token, plus
 * a fixed flag.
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

public class SetTokenRequest extends BasePostRequest {

	private String sessionId;
	private String token;
	
	private SetTokenRequest(){}
	
	/**
	 * Arguments follow the same order as the form fields.
	 */
	public SetTokenRequest(String sessionId, String token) {
		this.sessionId = sessionId;
		this.token = token;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETTOKEN);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		paramList.add(new BasicNameValuePair("token",token));
		// The android field is always "1", set by this class and not by the caller.
		paramList.add(new BasicNameValuePair("android","1"));
		
		// Encoding with UTF-8 here is what can throw UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
