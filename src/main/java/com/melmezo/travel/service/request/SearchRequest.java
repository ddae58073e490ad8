/*
 * Produces the GET address for a search by formatting TRAVEL517_API_SEARCH with the keyword
 * exactly as given, without URL-encoding it.
 */
package com.melmezo.travel.service.request;

public class SearchRequest extends BaseGetRequest {

	private String keyword;
	
	private SearchRequest(){}
	
	public SearchRequest(String keyword){
		this.keyword = keyword;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_SEARCH, keyword);
	}
	
}
