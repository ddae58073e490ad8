package com.melmezo.travel.service.request;

public class TravelsDetailRequest extends BaseGetRequest {

	private String travelId;
	
	private TravelsDetailRequest(){}
	
	public TravelsDetailRequest(String travelId) {
		this.travelId = travelId;
	}

	@Override
	public String executeToREST() {
		return String.format("http://www.travel-service.example/Mobile/travel?travelId=%s", travelId);
	}
	
}
