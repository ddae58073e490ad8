/*
 * Builds a form-encoded POST that adds a comment on a photo: the session and photo ids are always
 * sent, while content, replyId and hfUserId are sent only when present.
 */
package com.melmezo.travel.service.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PhotoCommentRequest extends BasePostRequest {

	private String photoId;
	private String content;
	private String replyId;
	private String hfUserId;
	private String sessionId;
	
	private PhotoCommentRequest(){}
	
	/**
	 * Parameters arrive with sessionId first, unlike the field order; pass null or an empty string
	 * for any optional value to leave it out of the form.
	 */
	public PhotoCommentRequest(String sessionId, String photoId, String content, String replyId, String hfUserId) {
		this.photoId = photoId;
		this.content = content;
		this.replyId = replyId;
		this.hfUserId = hfUserId;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_PHOTOCOMMENT);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		paramList.add(new BasicNameValuePair("photoId",photoId));
		// TextUtils.isEmpty is true for null and for "", so either one drops the key entirely
		// rather than sending an empty value.
		if(!TextUtils.isEmpty(content))paramList.add(new BasicNameValuePair("content",content));
		if(!TextUtils.isEmpty(replyId))paramList.add(new BasicNameValuePair("replyId",replyId));
		if(!TextUtils.isEmpty(hfUserId))paramList.add(new BasicNameValuePair("hfUserId",hfUserId));
		
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
