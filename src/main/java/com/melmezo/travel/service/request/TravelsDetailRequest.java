/*
 * Produces the same travel-detail GET address as TravelRequest, formatting
 * TRAVEL517_API_TRAVEL_DETAIL with the travel id.
 */
package com.melmezo.travel.service.request;

public class TravelsDetailRequest extends BaseGetRequest {

	private String travelId;
	
	private TravelsDetailRequest(){}
	
	public TravelsDetailRequest(String travelId) {
		this.travelId = travelId;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_TRAVEL_DETAIL, travelId);
	}
	
}
