/*
 * Builds the URL-encoded POST for the delete-photo-comment endpoint, with the same two fields as
 * DelCommentRequest.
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

public class DelPhotoCommentRequest extends BasePostRequest {

	private String sessionId;
	/**
	 * Passed through unchecked, like sessionId.
	 */
	private String commentId;

	/**
	 * private default constructor.
	 */
	private DelPhotoCommentRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param sessionId
	 * @param commentId
	 */
	public DelPhotoCommentRequest(final String sessionId,
			final String commentId) {
		this.sessionId = sessionId;
		this.commentId = commentId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		// Only this endpoint constant sets the class apart from DelCommentRequest, so the two
		// classes must not be swapped when deleting.
		HttpPost httpPost = new HttpPost(TRAVEL517_API_DELPHOTOCOMMENT);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("sessionId", sessionId));
		paramList.add(new BasicNameValuePair("commentId", commentId));
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
