/*
 * Builds the multipart POST that sends a message to another user. The constructor stores the
 * session, recipient, text and an optional voice file path. executeToEntity then turns them into
 * form parts for the add-message endpoint, and each call returns a new HttpPost.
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

public class AddMsgRequest extends BasePostRequest {

	private String sessionId;
	private String toUserId;
	private String content;
	/**
	 * Local file path of a recorded clip; null or empty means the message goes out with text parts
	 * only.
	 */
	private String voice;

	/**
	 * private default constructor.
	 */
	private AddMsgRequest() {

	}

	/**
	 * constructor.
	 */
	public AddMsgRequest(final String sessionId, final String toUserId,
			final String content, final String voice) {
		this.sessionId = sessionId;
		this.toUserId = toUserId;
		this.content = content;
		this.voice = voice;

	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_ADDMSG);
		MultipartEntity entitiy = new MultipartEntity();
		entitiy.addPart("sessionId", new StringBody(sessionId));
		entitiy.addPart("toUserId", new StringBody(toUserId));
		// Only content gets an explicit UTF-8 charset, so non-ASCII message text keeps its
		// characters; the id parts use StringBody's default charset.
		entitiy.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
		if(!TextUtils.isEmpty(voice)) {
			File file = new File(voice);
			entitiy.addPart("voice", new FileBody(file));
		}
		
		
		httpPost.setEntity(entitiy);
		return httpPost;
	}
}
