package com.melmezo.travel.service.request;

public class DefaultBgRequest extends BaseGetRequest {

	@Override
	public String executeToREST() {
		return String.format("http://api.travelnotes.example/Mobile/defaultbg");
	}
}
