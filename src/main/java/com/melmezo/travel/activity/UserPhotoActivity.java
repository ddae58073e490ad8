/*
 * Shows a user's photos in a pull-to-refresh grid with paging. A pull reloads page 1 and replaces
 * the list, while the load-more gesture or reaching the last item appends the next page. The user
 * id, page number, photo list and loading flag are static, so they outlive the activity instance
 * and are shared by all instances. Requests run on httpManager and post their adapter updates
 * through mHandler. onResume rebinds the static list and can jump to a grid position left in
 * PhotoCommentActivity.index.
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

public class UserPhotoActivity extends BaseActivity {

    private PullToRefreshGridView mPullRefreshGridView;

    private GridView mGridView;

    private PhotoGridAdapter mAdapter;

    /**
     * Static and public; overwritten each time an instance is created.
     */
    public static String userId;

    /**
     * Number of the last page loaded; refreshData sets it to 1, and loadMoreData raises it by one
     * only after a page arrives.
     */
    public static int currentPage = 1;

    public static final int countPerPage = 10;

    /**
     * Replaced as a whole by refreshData and appended to by loadMoreData; grid clicks index into
     * it directly.
     */
    public static ArrayList<PhotoEntity> photoList = new ArrayList<PhotoEntity>();

    /**
     * One request at a time across refresh and load-more; a request made while another is running
     * is dropped, not queued.
     */
    private static boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall);

        userId = getIntent().getStringExtra("userId");

        initView();
        refreshData();
    }

    /**
     * Rebinds the shared list, which may have changed while this screen was hidden. An index above
     * 0 scrolls the grid there and is then reset to 0 so it is used only once; 0 means no jump.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.setDataSource(photoList);
        mAdapter.notifyDataSetChanged();
        if (PhotoCommentActivity.index > 0) {
            mGridView.setSelection(PhotoCommentActivity.index);
            PhotoCommentActivity.index = 0;
        }
    }

    /**
     * 初始化视图
     */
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
        // Reaching the end of the grid also loads more; isLoading stops this from overlapping a
        // pull-triggered load.
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadMoreData();
            }
        });
        mAdapter = new PhotoGridAdapter(UserPhotoActivity.this, new ArrayList<PhotoEntity>(), mHandler);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(UserPhotoActivity.this, PhotoCommentActivity.class);
                // The grid has no header, so position is used as the list index unchanged.
                intent.putExtra("photoId", photoList.get(position).getId());
                intent.putExtra("index", position);
                intent.putExtra("type", PhotoCommentActivity.USER_PHOTO);
                startActivity(intent);
            }
        });
    }

    private void refreshData() {
        if (!isLoading) {
            isLoading = true;
            // The page is reset before the request, so the next load-more asks for page 2 even if
            // this refresh fails.
            currentPage = 1;
            httpManager.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        TravelService service = new TravelService();
                        // The reply replaces the list reference; the adapter keeps the old list
                        // until the posted runnable rebinds it.
                        photoList = service.invokeWallPhotos(userId, countPerPage, currentPage);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mAdapter.setDataSource(photoList);
                                mAdapter.notifyDataSetChanged();
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        });

                    } catch (Exception e) {
                        // On failure a toast is shown and the spinner is stopped, and the list
                        // already shown stays as it was.
                        ToastUtil.threadShow(UserPhotoActivity.this.getApplicationContext(), mHandler, R.string.network_bad);
                        postRefreshComplete();
                    } finally {
                        // The flag is cleared on success and failure alike, so one failed request
                        // does not block later ones.
                        isLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Stops the pull-to-refresh indicator on the UI thread; used by the error paths of both
     * loaders.
     */
    private void postRefreshComplete() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mPullRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Example: with currentPage 3 this requests page 4; if that succeeds currentPage becomes 4,
     * and if it throws currentPage stays 3, so the next attempt asks for page 4 again.
     */
    private void loadMoreData() {
        if (!isLoading) {
            isLoading = true;
            httpManager.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        TravelService service = new TravelService();
                        // The page number is advanced only once the page has arrived, so a failed
                        // page is asked for again by the next load.
                        final ArrayList<PhotoEntity> morePhotoList = service.invokeWallPhotos(userId, countPerPage, currentPage + 1);
                        currentPage++;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 添加
                                photoList.addAll(morePhotoList);
                                // The adapter is rebound to the same list after addAll so it sees
                                // the appended photos.
                                mAdapter.setDataSource(photoList);
                                mAdapter.notifyDataSetChanged();
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        });

                    } catch (Exception e) {
                        ToastUtil.threadShow(UserPhotoActivity.this.getApplicationContext(), mHandler, R.string.network_bad);
                        postRefreshComplete();
                    } finally {
                        isLoading = false;
                    }
                }
            });
        }
    }
}
