package com.melmezo.travel.service.request;

public class RecommendAppRequest extends BaseGetRequest {

	@Override
	public String executeToREST() {
		return String.format("http://www.travel-service.example/Mobile/recommendapp?android=1");
	}
	
}
