/*
 * Builds a form-encoded POST to the set-bind endpoint that sends the session id and the
 * mobile_bind value given to the constructor.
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

public class SetBindRequest extends BasePostRequest {

	private String sessionId;
	/**
	 * Sent under the key mobile_bind with no check on its value here.
	 */
	private String mobile_bind;
	
	private SetBindRequest(){}
	
	public SetBindRequest(String sessionId, String mobile_bind) {
		this.sessionId = sessionId;
		this.mobile_bind = mobile_bind;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETBIND);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		paramList.add(new BasicNameValuePair("mobile_bind",mobile_bind));
		
		// The pair list is encoded as UTF-8, which is where UnsupportedEncodingException can
		// arise.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
