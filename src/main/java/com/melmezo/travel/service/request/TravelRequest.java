/*
 * Produces the GET address for one travel by formatting TRAVEL517_API_TRAVEL_DETAIL with the
 * travel id.
 */
package com.melmezo.travel.service.request;

public class TravelRequest extends BaseGetRequest {

	private String travelId;
	
	private TravelRequest(){}
	
	public TravelRequest(String travelId) {
		this.travelId = travelId;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_TRAVEL_DETAIL, travelId);
	}
	
}
