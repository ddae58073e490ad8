/*
 * Returns the TRAVEL517_API_RECOMMENDAPP template passed through String.format with no arguments.
 */
package com.melmezo.travel.service.request;

public class RecommendAppRequest extends BaseGetRequest {

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_RECOMMENDAPP);
	}
	
}
