/*
 * Builds a GET URL for a server file by appending the given relative path to the domain constant.
 */
package com.melmezo.travel.service.request;

public class FileRequest extends BaseGetRequest {

	private String url;

	@SuppressWarnings("unused")
	private FileRequest() {

	}

	public FileRequest(String txtUrl) {
		this.url = txtUrl;
	}

	@Override
	public String executeToREST() {
		return TRAVEL517_DOMAIN + url;
	}
}
