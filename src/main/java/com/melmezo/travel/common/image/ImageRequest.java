/*
 * Wraps an image URL as a GET request whose REST address is that URL, unchanged.
 */
package com.melmezo.travel.common.image;

import com.melmezo.travel.service.request.BaseGetRequest;

public class ImageRequest extends BaseGetRequest {

	private String imageUrl;

	@SuppressWarnings("unused")
	private ImageRequest() {
	};

	public ImageRequest(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String executeToREST() {
		return imageUrl;
	}

}
