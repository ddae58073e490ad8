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

        return String.format("http://www.trip-app.example/Mobile/travels?count=%s&page=%s", count, page);
    }

}
