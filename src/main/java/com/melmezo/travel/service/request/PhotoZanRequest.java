/*
 * Builds a form-encoded POST to the TRAVEL517_API_PHOTOZAN endpoint naming one photo and the
 * session, the two values given to the constructor.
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

public class PhotoZanRequest extends BasePostRequest {

	private String photoId;
	private String sessionId;
	
	private PhotoZanRequest(){}
	
	/**
	 * Takes sessionId before photoId, while executeToEntity adds them to the form in the opposite
	 * order.
	 */
	public PhotoZanRequest(String sessionId, String photoId){
		this.photoId = photoId;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_PHOTOZAN);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("photoId",photoId));
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		
		// Encoding as UTF-8 can raise UnsupportedEncodingException, which is why the method
		// declares it.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
