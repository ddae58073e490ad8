/*
 * Builds the multipart POST that uploads one photo to a track, together with its coordinates and a
 * time value. The constructor takes pic as its third argument but stores it last. executeToEntity
 * sends session, track, coordinates and time as text parts, followed by the image file.
 */
package com.melmezo.travel.service.request;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class AddTrackPhotoRequest extends BasePostRequest {

	private String sessionId;
	private String trackId;
	private String lat;
	private String lng;
	/**
	 * Passed through as text; its format is whatever the caller supplies.
	 */
	private String bTime;
	private String pic;

	/**
	 * private default constructor.
	 */
	private AddTrackPhotoRequest() {

	}

	/**
	 * constructor.
	 */
	public AddTrackPhotoRequest(final String sessionId, final String trackId,
			final String pic, final String lat, final String lng,
			final String bTime) {
		this.sessionId = sessionId;
		this.trackId = trackId;
		this.lat = lat;
		this.lng = lng;
		this.bTime = bTime;
		this.pic = pic;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_ADDTRACKPHOTO);
		MultipartEntity entitiy = new MultipartEntity();
		entitiy.addPart("sessionId", new StringBody(sessionId));
		entitiy.addPart("trackId", new StringBody(trackId));
		entitiy.addPart("lat", new StringBody(lat));
		entitiy.addPart("lng", new StringBody(lng));
		entitiy.addPart("bTime", new StringBody(bTime));
		// The picture path gets no emptiness check, so pic must be set; a null path makes the File
		// constructor throw NullPointerException.
		File file = new File(pic);
		entitiy.addPart("pic", new FileBody(file));
		httpPost.setEntity(entitiy);
		return httpPost;
	}
}
