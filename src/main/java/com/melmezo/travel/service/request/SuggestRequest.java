/*
 * Produces the GET address for suggestions by formatting TRAVEL517_API_SUGGEST with the keyword,
 * unencoded.
 */
package com.melmezo.travel.service.request;

public class SuggestRequest extends BaseGetRequest {

	private String keyword;
	
	private SuggestRequest(){}
	
	public SuggestRequest(String keyword){
		this.keyword = keyword;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_SUGGEST, keyword);
	}
	
}
