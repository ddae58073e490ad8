/*
 * Produces the GET address for places by formatting TRAVEL517_API_PLACES with the integer type.
 */
package com.melmezo.travel.service.request;

public class PlacesRequest extends BaseGetRequest {

	private int type;
	
	private PlacesRequest(){}
	
	public PlacesRequest(int type){
		this.type = type;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_PLACES, type);
	}
	
}
