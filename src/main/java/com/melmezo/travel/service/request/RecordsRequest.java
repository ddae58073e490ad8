/*
 * Builds a form-encoded POST to the records endpoint for one travel, sending the session, the
 * travel id and the inc value from the constructor, plus a fixed count.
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

public class RecordsRequest extends BasePostRequest {

	private String sessionId;
	private String travelId;
	/**
	 * Kept as a string and sent as given; null or empty values are not filtered out here.
	 */
	private String inc;
	
	private RecordsRequest(){}
	
	public RecordsRequest(String sessionId, String travelId, String inc){
		this.sessionId = sessionId;
		this.travelId = travelId;
		this.inc = inc;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_RECORDS);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		paramList.add(new BasicNameValuePair("travelId",travelId));
		paramList.add(new BasicNameValuePair("inc",inc));
		// The count is hard-coded to 1000 rather than taken from the caller.
		paramList.add(new BasicNameValuePair("count","1000"));
		
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
	
}
