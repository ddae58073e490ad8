/*
 * Builds, without sending, an HTTP POST to the neighbors endpoint whose form body carries a
 * session id and a latitude/longitude pair.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class NeighborsRequest extends BasePostRequest{
	private String sessionId;
	private String lat;
	private String lng;

	@SuppressWarnings("unused")
	private NeighborsRequest() {

	}

	/**
	 * The coordinates are kept as strings and passed through unchanged, so any formatting the
	 * server expects must be done by the caller.
	 */
	public NeighborsRequest(String sessionId, String lat, String lng) {
		this.sessionId = sessionId;
		this.lat = lat;
		this.lng = lng;
	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_NEIGHBORS);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
		nameValuePairs.add(new BasicNameValuePair("lat", lat));
		nameValuePairs.add(new BasicNameValuePair("lng", lng));
		// Encodes the three pairs as a UTF-8 form body, the source of the declared
		// UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
