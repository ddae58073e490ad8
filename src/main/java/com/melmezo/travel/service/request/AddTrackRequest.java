/*
 * Builds a URL-encoded form POST for the add-track endpoint from an address, title, coordinates, a
 * time and an evaluate value. The constructor only stores the seven strings. executeToEntity
 * copies them, in a fixed order, into name-value pairs encoded as UTF-8. No field is checked, so
 * whatever the caller passed is what the body holds.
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

public class AddTrackRequest extends BasePostRequest {

	private String sessionId;
	private String address;
	private String title;
	private String lat;
	private String lng;
	private String bTime;
	/**
	 * Kept as a string and sent as given; nothing here limits its range.
	 */
	private String evaluate;

	/**
	 * private default constructor.
	 */
	private AddTrackRequest() {

	}

	/**
	 * constructor.
	 */
	public AddTrackRequest(final String sessionId, final String address,
			final String title, final String lat, final String lng,
			final String bTime, final String evaluate) {
		this.sessionId = sessionId;
		this.address = address;
		this.title = title;
		this.lat = lat;
		this.lng = lng;
		this.bTime = bTime;
		this.evaluate = evaluate;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_ADDTRACK);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("sessionId", sessionId));
		paramList.add(new BasicNameValuePair("address", address));
		paramList.add(new BasicNameValuePair("title", title));
		paramList.add(new BasicNameValuePair("lat", lat));
		paramList.add(new BasicNameValuePair("lng", lng));
		paramList.add(new BasicNameValuePair("bTime", bTime));
		paramList.add(new BasicNameValuePair("evaluate", evaluate));

		// UTF-8 lets non-ASCII address and title text pass; the UrlEncodedFormEntity constructor
		// declares UnsupportedEncodingException, which is why this method throws it.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
