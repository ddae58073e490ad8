package com.melmezo.travel.service.request;

public class CheckUpdateRequest extends BaseGetRequest {

	@Override
	public String executeToREST() {
		return String.format("http://api.travelnotes.example/Mobile/checkupdate?android=1");
	}
}
