package com.melmezo.travel.service.request;

public class PlacePhotosRequest extends BaseGetRequest {

	private String pid;
	private int count;
	private int page;
	
	private PlacePhotosRequest(){}
	
	public PlacePhotosRequest(String pid, int count, int page) {
		this.pid = pid;
		this.count = count;
		this.page = page;
	}

	@Override
	public String executeToREST() {
		return String.format("http://www.travel-service.example/Mobile/placephotos?pid=%s&count=%s&page=%s", pid,count,page);
	}
	
}
