/*
 * Builds the POST that deletes one travel record. The two ids given to the constructor are
 * written, travelId first, into a UTF-8 URL-encoded form for the base-class delete endpoint
 * constant. No field is validated, so empty or null ids reach the form unchanged.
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
 * 删除一条旅行纪录
 * 
 */
public class DelTravelRequest extends BasePostRequest {
	private String sessionId;
	private String travelId;
	

	
	/**
	 * Private so that both ids must be supplied.
	 */
	@SuppressWarnings("unused")
	private DelTravelRequest() {

	}

	/**
	 * Both parameters are Strings, so passing them in the wrong order still compiles and sends the
	 * ids under each other's keys.
	 */
	public DelTravelRequest(String sessionId,String travelId) {
		this.travelId = travelId;
		this.sessionId=sessionId;

	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_DEL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"travelId", travelId));
		nameValuePairs.add(new BasicNameValuePair(
				"sessionId", sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
