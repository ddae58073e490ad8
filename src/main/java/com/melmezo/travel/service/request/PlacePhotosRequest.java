/*
 * Produces the GET address for one page of a place's photos by formatting the
 * TRAVEL517_API_PLACEPHOTOS template with pid, count and page in that order.
 */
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
		return String.format(TRAVEL517_API_PLACEPHOTOS, pid,count,page);
	}
	
}
