/*
 * Produces the GET address for a user's travels, formatting TRAVEL517_API_TRAVELS_OTHER with uid,
 * count and page in that order.
 */
package com.melmezo.travel.service.request;

public class TravelsOtherRequest extends BaseGetRequest {

	private int count;
	private int page;
	private String uid;
	
	private TravelsOtherRequest(){}
	
	public TravelsOtherRequest(String uid,int count, int page) {
		this.count = count;
		this.page = page;
		this.uid = uid;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_TRAVELS_OTHER,uid, count,page);
	}
	
}
