/*
 * Builds a multipart POST that uploads a background image file together with the session id; the
 * constructor takes a local file path, not file contents.
 */
package com.melmezo.travel.service.request;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class SetBgRequest extends BasePostRequest {

	private String mobile_bg;
	private String sessionId;
	
	private SetBgRequest(){}
	
	public SetBgRequest(String sessionId, String mobile_bg) {
		this.mobile_bg = mobile_bg;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETBG);
		MultipartEntity entitiy = new MultipartEntity();
		
		// Uses the library StringBody directly, not the UTF-8 subclass in this package.
		entitiy.addPart("sessionId", new org.apache.http.entity.mime.content.StringBody(sessionId));
		// new File does not check that the path exists.
		File file = new File(mobile_bg);
		entitiy.addPart("mobile_bg", new FileBody(file));
		
		httpPost.setEntity(entitiy);
		return httpPost;
	}
	
}
