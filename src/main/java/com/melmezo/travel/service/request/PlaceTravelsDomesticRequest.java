/*
 * Produces the GET address for a page of one place's domestic travels, formatting
 * TRAVEL517_API_PLACETRAVELS_DOMESTIC with pid, count and page in that order.
 */
package com.melmezo.travel.service.request;

public class PlaceTravelsDomesticRequest extends BaseGetRequest {

	private String pid;
	private int count;
	private int page;
	
	private PlaceTravelsDomesticRequest(){}
	
	public PlaceTravelsDomesticRequest(String pid, int count, int page) {
		this.pid = pid;
		this.count = count;
		this.page = page;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_PLACETRAVELS_DOMESTIC, pid,count,page);
	}
	
}
