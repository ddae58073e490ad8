/*
 * Builds a multipart POST that uploads a user face image file with the session id, using the file
 * path passed to the constructor.
 */
package com.melmezo.travel.service.request;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class SetFaceRequest extends BasePostRequest {

	/**
	 * A local file path, not image bytes.
	 */
	private String userFace;
	private String sessionId;
	
	private SetFaceRequest(){}
	
	public SetFaceRequest(String sessionId, String userFace) {
		this.userFace = userFace;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SETFACE);
		MultipartEntity entitiy = new MultipartEntity();
		
		// The session id is a plain text part built with the library StringBody rather than this
		// package's subclass.
		entitiy.addPart("sessionId", new org.apache.http.entity.mime.content.StringBody(sessionId));
		File file = new File(userFace);
		entitiy.addPart("userFace", new FileBody(file));
		
		httpPost.setEntity(entitiy);
		return httpPost;
	}

}
