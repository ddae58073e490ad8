/*
 * Builds the URL-encoded POST for the comments endpoint from a travel id and a record id.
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

public class CommentsRequest extends BasePostRequest {

	/**
	 * Both ids are always added as pairs, even when null; unlike CommentRequest, nothing is
	 * skipped and no session id is sent.
	 */
	private String travelId;
	private String recordId;

	/**
	 * private default constructor.
	 */
	private CommentsRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param travelId
	 * @param recordId
	 */
	public CommentsRequest(final String travelId, final String recordId) {
		this.travelId = travelId;
		this.recordId = recordId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_COMMENTS);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("travelId", travelId));
		paramList.add(new BasicNameValuePair("recordId", recordId));
		// UTF-8 form encoding; the UnsupportedEncodingException from this constructor is why the
		// method declares it.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
