/*
 * Returns TRAVEL517_API_CHECKUPDATE run through String.format without arguments.
 */
package com.melmezo.travel.service.request;

public class CheckUpdateRequest extends BaseGetRequest {

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_CHECKUPDATE);
	}
}
