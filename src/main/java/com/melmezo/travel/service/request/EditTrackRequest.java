/*
 * Builds the POST that edits one track. The constructor takes eight strings, covering the session,
 * the track id and the track's address, title, coordinates, time and evaluation. executeToEntity
 * copies each one unchanged into a UTF-8 URL-encoded form for the base-class edit-track endpoint
 * constant. No value is parsed or checked.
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
 * 编辑一条足迹
 * 
 */
public class EditTrackRequest extends BasePostRequest {
	private String sessionId;
	private String trackId;
	private String address;
	private String title;
	private String lat;
	private String lng;
	private String bTime;
	private String evaluate;
	

	@SuppressWarnings("unused")
	private EditTrackRequest() {

	}

	/**
	 * Every parameter is a String, so a swapped argument such as lat for lng compiles silently and
	 * is sent under the wrong key.
	 */
	public EditTrackRequest(String sessionId,String trackId, 
			String address, String title, String lat, String lng,String bTime,String evaluate) {
		this.sessionId = sessionId;
		this.trackId = trackId;
		this.address = address;
		this.title = title;
		this.lat = lat;
		this.lng = lng;
		this.bTime = bTime;
		this.evaluate = evaluate;

	}
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_EDITTRACK);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"sessionId", sessionId));
		nameValuePairs.add(new BasicNameValuePair(
				"trackId", trackId));
		nameValuePairs.add(new BasicNameValuePair(
				"address", address));
		nameValuePairs.add(new BasicNameValuePair(
				"title", title));
		nameValuePairs.add(new BasicNameValuePair(
				"lat", lat));
		nameValuePairs.add(new BasicNameValuePair(
				"lng", lng));
		// bTime goes out exactly as the caller formatted it; no date format is imposed here.
		nameValuePairs.add(new BasicNameValuePair(
				"bTime", bTime));
		nameValuePairs.add(new BasicNameValuePair(
				"evaluate", evaluate));
		// Each call builds a new HttpPost from the stored fields, so one instance can be sent
		// again.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
