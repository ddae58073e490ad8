/*
 * Builds a form-encoded POST to the publish endpoint carrying a travel id and the session id, both
 * supplied once through the constructor.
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

public class PublishTravelRequest extends BasePostRequest {
	
	private String travelId;
	private String sessionId;
	
	private PublishTravelRequest(){}
	
	/**
	 * The session comes first as an argument, although the form sends travelId first.
	 */
	public PublishTravelRequest(String sessionId, String travelId) {
		this.travelId = travelId;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_PUBLISH);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("travelId",travelId));
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		
		// Both values are sent as UTF-8 form fields; the charset lookup is what can throw
		// UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
