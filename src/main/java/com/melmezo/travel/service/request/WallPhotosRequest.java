/*
 * Builds the GET address for one page of a user's wall photos by formatting uid, count and page,
 * in that order, into the inherited URL pattern.
 */
package com.melmezo.travel.service.request;

public class WallPhotosRequest extends BaseGetRequest {

    /** 用户id  **/
    private String uid;

    /** 每页显示元素的个数 **/
    private int count;

    /** 页数 **/
    private int page;

    private WallPhotosRequest() {

    }

    public WallPhotosRequest(String uid, int count, int page) {

        this.uid = uid;
        this.count = count;
        this.page = page;
    }

    @Override
    public String executeToREST() {
        return String.format(TRAVEL517_API_WALLPHOTOS, uid, count, page);
    }

}
