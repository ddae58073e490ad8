/*
 * Builds a form-encoded POST to the set-user-info endpoint that updates a name and sex for the
 * given session.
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

public class SetUserInfoRequest extends BasePostRequest {

	private String name;
	/**
	 * Sent as whatever string the caller passes; no set of allowed values is checked here.
	 */
	private String sex;
	private String sessionId;

	private SetUserInfoRequest(){}
	
	/**
	 * The session id is the first argument but is sent last; name and sex follow in form order.
	 */
	public SetUserInfoRequest(String sessionId, String name, String sex) {
		this.name = name;
		this.sex = sex;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETUSERINFO);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("name",name));
		paramList.add(new BasicNameValuePair("sex",sex));
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
