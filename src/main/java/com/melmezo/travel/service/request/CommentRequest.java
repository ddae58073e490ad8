/*
 * Builds the multipart POST for the comment endpoint. sessionId is always sent. Every other field
 * becomes a part only when it is non-empty, so a single class covers comments with or without a
 * travel, record, reply target or voice clip.
 */
package com.melmezo.travel.service.request;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CommentRequest extends BasePostRequest {

	private String travelId;
	private String recordId;
	private String content;
	private String replyId;
	private String hfUserId;
	private String sessionId;
	/**
	 * Path of a local audio file; null or empty means no file part.
	 */
	private String voice;

	/**
	 * private default constructor.
	 */
	private CommentRequest() {

	}

	/**
	 * constructor.
	 */
	public CommentRequest(final String sessionId, final String travelId,
			final String recordId, final String content, final String replyId,
			final String hfUserId, final String voice) {
		this.travelId = travelId;
		this.recordId = recordId;
		this.content = content;
		this.replyId = replyId;
		this.hfUserId = hfUserId;
		this.sessionId = sessionId;
		this.voice = voice;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_COMMENT);
		MultipartEntity entitiy = new MultipartEntity();
		entitiy.addPart("sessionId", new StringBody(sessionId));
		// Skipping empty values leaves a null or "" field out of the body rather than sending an
		// empty part. For example, travelId null, recordId "42" and content "hi" yield only the
		// sessionId, recordId and content parts.
		if (!TextUtils.isEmpty(travelId)) {
			entitiy.addPart("travelId", new StringBody(travelId));
		}
		if (!TextUtils.isEmpty(recordId)) {
			entitiy.addPart("recordId", new StringBody(recordId));
		}
		if (!TextUtils.isEmpty(content)) {
			// Only content gets UTF-8, so non-ASCII comment text survives.
			entitiy.addPart("content",
					new StringBody(content, Charset.forName("UTF-8")));
		}
		if (!TextUtils.isEmpty(replyId)) {
			entitiy.addPart("replyId", new StringBody(replyId));
		}
		if (!TextUtils.isEmpty(hfUserId)) {
			entitiy.addPart("hfUserId", new StringBody(hfUserId));
		}
		if (!TextUtils.isEmpty(voice)) {
			File file = new File(voice);
			entitiy.addPart("voice", new FileBody(file));
		}

		httpPost.setEntity(entitiy);
		return httpPost;
	}
}
