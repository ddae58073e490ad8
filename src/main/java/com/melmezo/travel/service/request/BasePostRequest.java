package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;

/**
 * POST requests build a complete HttpPost, URL and body, on every call to executeToEntity.
 */
public abstract class BasePostRequest extends BaseRequest {

	/**convert object to route or entity data.
	 * @return HttpPost
	 * @throws UnsupportedEncodingException 
	 */
	public abstract HttpPost executeToEntity() throws UnsupportedEncodingException;
	
}
