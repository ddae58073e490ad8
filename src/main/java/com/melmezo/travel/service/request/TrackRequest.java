/*
 * Builds a form-encoded POST to the track endpoint for one user id, with a page size and page
 * number.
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

public class TrackRequest extends BasePostRequest {
	
	private String uid;
	private int count;
	private int page;
	
	private TrackRequest(){}
	
	public TrackRequest(String uid, int count, int page) {
		this.uid = uid;
		this.count = count;
		this.page = page;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_TRACK);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("uid",uid));
		// Ints become decimal strings by concatenation, so count 10 and page 2 are sent as "10"
		// and "2".
		paramList.add(new BasicNameValuePair("count",""+count));
		paramList.add(new BasicNameValuePair("page",""+page));
		
		// UTF-8 encoding of the pairs is the step that can throw UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
	
}
