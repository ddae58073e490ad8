package com.melmezo.travel.service.request;

/**
 * GET requests produce only the URL string built from their fields, with no body.
 */
public abstract class BaseGetRequest extends BaseRequest {

	/**convert object to rest format.
	 * @return String
	 */
	public abstract String executeToREST();
	
}
