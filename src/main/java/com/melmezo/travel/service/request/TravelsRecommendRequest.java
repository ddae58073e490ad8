/*
 * Builds the GET address for a page of recommended travels by putting count and page, in that
 * order, into a URL pattern inherited from BaseGetRequest.
 */
package com.melmezo.travel.service.request;

public class TravelsRecommendRequest extends BaseGetRequest {

    /** 每页显示元素的个数 **/
    private int count;

    /** 页数 **/
    private int page;

    private TravelsRecommendRequest() {

    }

    public TravelsRecommendRequest(int count, int page) {
        this.count = count;
        this.page = page;
    }

    @Override
    public String executeToREST() {

        return String.format(TRAVEL517_API_TRAVELS_RECOMMEND, count, page);
    }

}
