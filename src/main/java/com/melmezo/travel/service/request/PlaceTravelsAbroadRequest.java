/*
 * Produces the GET address for a page of abroad travels by formatting the
 * TRAVEL517_API_PLACETRAVELS_ABROAD template with count, then page.
 */
package com.melmezo.travel.service.request;

public class PlaceTravelsAbroadRequest extends BaseGetRequest {

	private int count;
	private int page;
	
	private PlaceTravelsAbroadRequest(){}

	public PlaceTravelsAbroadRequest(int count, int page) {
		this.count = count;
		this.page = page;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_PLACETRAVELS_ABROAD,count,page);
	}
	
}
