/*
 * Shows a place's photos in a pull-to-refresh grid, loaded 10 at a time from TravelService. Each
 * load runs on httpManager's background thread, and the adapter is updated in a Runnable posted to
 * mHandler. Refreshing fetches page 1 and replaces photoList; loading more fetches currentPage + 1
 * and appends to it. The static isLoading flag lets only one of these loads run at a time.
 * placeId, currentPage and photoList are static and public, so they outlive this instance.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.PhotoGridAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.pull.PullToRefreshBase;
import com.melmezo.travel.views.pull.PullToRefreshGridView;

import java.util.ArrayList;

public class PlacePhotoActivity extends BaseActivity {

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private PhotoGridAdapter mAdapter;

    /**
     * Page size sent with every photo request.
     */
    public static final int countPerPage = 10;
    /**
     * Number of the last page loaded so far; load-more requests the page after it.
     */
    public static int currentPage = 1;
    /**
     * Set before a load is submitted and cleared in the worker's finally block. A pull or
     * last-item event that arrives while it is set is ignored.
     */
    private static boolean isLoading = false;

    public static String placeId;
    public static ArrayList<PhotoEntity> photoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall);

        placeId = getIntent().getStringExtra("placeId");

        // These static values would otherwise still hold the previous screen's page and photos.
        currentPage = 1;
        photoList = new ArrayList<PhotoEntity>();

        initView();
        // refreshData must come after initView, because its posted Runnable uses mAdapter and
        // mPullRefreshGridView.
        refreshData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is re-bound to photoList on every resume, so changes made to the shared list
        // while another screen was on top are shown.
        mAdapter.setDataSource(photoList);
        mAdapter.notifyDataSetChanged();
        // A positive PhotoCommentActivity.index scrolls the grid back to that photo. It is then
        // reset to 0 so the jump happens only once; index 0 needs no jump.
        if (PhotoCommentActivity.index > 0) {
            int index = PhotoCommentActivity.index;
            mGridView.requestFocusFromTouch();
            mGridView.setSelection(index);
            PhotoCommentActivity.index = 0;
        }
    }


    private void initView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photo_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

        });
        // Reaching the last visible item also calls loadMoreData, and the isLoading check stops
        // this from overlapping a pull.
        mPullRefreshGridView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        loadMoreData();
                    }

                });

        // The adapter starts with an empty list and gets mHandler; refreshData fills it in.
        mAdapter = new PhotoGridAdapter(this, new ArrayList<PhotoEntity>(),
                mHandler);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                Intent intent = new Intent(PlacePhotoActivity.this,
                        PhotoCommentActivity.class);
                // The clicked position indexes photoList directly, and the same position is passed
                // as "index" so onResume can scroll back to it.
                intent.putExtra("photoId", photoList.get(position).getId());
                intent.putExtra("index", position);
                intent.putExtra("type", PhotoCommentActivity.PLACE_PHOTO);
                startActivity(intent);
            }
        });
    }

    private void refreshData() {
        if (!isLoading) {
            isLoading = true;
            // A refresh always starts again from page 1, whatever was loaded before.
            currentPage = 1;
            httpManager.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        TravelService travelService = new TravelService();
                        // The grid's data is replaced on the UI thread, where it lays out.
                        photoList = travelService.invokePlacePhotos(placeId,
                                countPerPage, currentPage);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setDataSource(photoList);
                                mAdapter.notifyDataSetChanged();
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        });
                    } catch (Exception e) {
                        // On failure, a network toast is shown through mHandler and the pull
                        // indicator is stopped; photoList keeps its previous contents.
                        ToastUtil.threadShow(getApplicationContext(),
                                mHandler, R.string.network_bad);
                        postRefreshComplete();
                    } finally {
                        // The flag is cleared on every path, even before the posted UI update has
                        // run, so a later pull can start a new load.
                        isLoading = false;
                    }
                }
            });
        }
    }

    private void loadMoreData() {
        if (!isLoading) {
            isLoading = true;
            httpManager.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        TravelService travelService = new TravelService();
                        // The next page is requested before currentPage changes. For example, with
                        // currentPage 2 it asks for page 3 and sets currentPage to 3 only after
                        // the call returns, so a failed call leaves it at 2 and the next try asks
                        // for page 3 again.
                        final ArrayList<PhotoEntity> newlist = travelService
                                .invokePlacePhotos(placeId, countPerPage,
                                        currentPage + 1);
                        currentPage++;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new page is appended on the UI thread. An empty page still
                                // increases currentPage.
                                photoList.addAll(newlist);
                                mAdapter.setDataSource(photoList);
                                mAdapter.notifyDataSetChanged();
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        });
                    } catch (Exception e) {
                        ToastUtil.threadShow(getApplicationContext(),
                                mHandler, R.string.network_bad);
                        postRefreshComplete();
                    } finally {
                        isLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Used by the error paths on the worker thread to stop the pull indicator on the UI thread.
     */
    private void postRefreshComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPullRefreshGridView.onRefreshComplete();
            }
        });
    }

}
