/*
 * Lists the travels for one place, given by the "placeId" intent extra, and finishes at once if
 * PlaceDAO has no such place. Each load fetches pages of 10 travels from TravelService on
 * httpManager's thread and stores them in TravelDAO tagged with state 6. The load then sends
 * PLACE_TRAVEL_MESSAGE to handler. The handler re-reads every state-6 row into the adapter and
 * re-enables the list, which the loaders disable before starting. A separate background job
 * fetches the place's photo count into placeEntity, which the adapter also holds.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.PlaceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.PlaceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.views.xlistview.XListView;

import java.util.ArrayList;

public class PlaceTravelActivity extends BaseActivity {

    private PlaceEntity placeEntity;

    private TravelDAO travelDAO;

    private PlaceDAO placeDAO;

    private XListView placeListView;

    private PlaceListAdapter placeAdapter;

    /**
     * The only message code handler reacts to; every load sends it when it ends.
     */
    private final int PLACE_TRAVEL_MESSAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_travel);
        placeDAO = new PlaceDAO(this);
        travelDAO = new TravelDAO(this);
        String placeId = getIntent().getStringExtra("placeId");
        ArrayList<PlaceEntity> placeList = placeDAO.query(null, "id=?",
                new String[] { placeId }, null);
        // With no matching place, no views are built and the screen closes.
        if (placeList.size() > 0) {
            placeEntity = placeList.get(0);
            // The photo count shows "0" until onRefreshPhotoCount replaces it with a positive
            // count from the server.
            placeEntity.setPhotoCount("0");
            initViews();
            // The travel list and the photo count load as two separate background jobs.
            onRefreshData();
            onRefreshPhotoCount();
        } else {
            this.finish();
        }
    }

    private void initViews() {

        this.findViewById(R.id.backButton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlaceTravelActivity.this.finish();
                    }
                });

        placeListView = (XListView) findViewById(R.id.placeListView);
        // The adapter holds placeEntity itself, so later changes to its photo count appear on the
        // next notifyDataSetChanged.
        placeAdapter = new PlaceListAdapter(this, new ArrayList<TravelEntity>(), placeEntity, mHandler);
        placeListView.setAdapter(placeAdapter);
        placeListView.setScrollable(true);
        placeListView.setFocusable(true);
        // listview 开启下拉刷新
        placeListView.setPullRefreshEnable(true);
        // 设置placeListView的回调接口
        placeListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh(XListView view) {
                onRefreshData();
            }

            @Override
            public void onLoadMore(XListView view) {
                onLoadMoreData();
            }

        });

        // Row positions are offset by two; for example, position 2 opens the travel at index 0 of
        // the data source.
        placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // the first two rows are not travel items
                if (position > 1) {
                    Intent intent = new Intent();
                    intent.putExtra("travelId", placeAdapter.getDataSource()
                            .get(position - 2).getId());
                    intent.setClass(PlaceTravelActivity.this,
                            TravelDetailSimpleActivity.class);
                    PlaceTravelActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the number of photos for the place and stores it as a string on placeEntity. A
     * ServiceException is ignored, so the count stays "0".
     */
    private void onRefreshPhotoCount() {
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                TravelService travelService = new TravelService();
                try {
                    int photoCount = travelService.invokePlacePhotoCount(placeEntity.getId());
                    // A count of 0 or less leaves the existing value unchanged, although the list
                    // is still redrawn.
                    if (photoCount > 0) {
                        placeEntity.setPhotoCount("" + photoCount);
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            placeAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (ServiceException e) {
                }
            }
        });
    }

    private void onRefreshData() {
        // These view calls run on the UI thread, before the work is handed to httpManager.
        // The handler turns the flags back on when the load ends.
        placeListView.setScrollable(false);
        placeListView.setFocusable(false);
        placeListView.setClickable(false);
        placeListView.setItemsCanFocus(false);
        httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService travelService = new TravelService();
                    // A refresh always fetches page 1 with 10 travels per page.
                    ArrayList<TravelEntity> newTravelList = travelService.invokePlaceTravels(placeEntity.getId(), 10, 1);
                    for (TravelEntity travelEntity : newTravelList) {
                        // State 6 marks rows as belonging to this place list; the delete, the page
                        // count and the handler's query all rely on it.
                        travelEntity.setState(6);
                    }
                    // Only the place list's own rows (state 6) are cleared before the new page is
                    // inserted; the user's travels and the home lists stay. It also runs when the
                    // server returns nothing, so an empty reply clears the old cache.
                    travelDAO.delete("state = ?", new String[] {"6"});
                    if (newTravelList.size() > 0) {
                        travelDAO.insert(newTravelList);
                    }
                    // The message is sent after success or failure, so the list is re-enabled
                    // either way and, on failure, shows whatever state-6 rows are stored.
                    handler.sendEmptyMessage(PLACE_TRAVEL_MESSAGE);
                } catch (ServiceException e) {
                    handler.sendEmptyMessage(PLACE_TRAVEL_MESSAGE);
                }
            }
        });
    }

    /**
     * Appends the next page of travels to the stored state-6 rows without deleting any, then
     * always signals the handler.
     */
    private void onLoadMoreData() {
        placeListView.setScrollable(false);
        placeListView.setFocusable(false);
        placeListView.setClickable(false);
        placeListView.setItemsCanFocus(false);
        httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService travelService = new TravelService();
                    // The next page is worked out from the count of the place list's rows (state
                    // 6). For example, 20 rows requests page 3; 23 rows throws, so nothing more is
                    // loaded.
                    int count = travelDAO.query(null, "state = ?", new String[] {"6"}, null).size();
                    // an incomplete last page means there is nothing more to load
                    if (count % 10 != 0) {
                        throw new ServiceException();
                    }
                    // With 0 stored rows, 0 % 10 is 0, so page 1 is requested.
                    ArrayList<TravelEntity> newTravelList = travelService
                            .invokePlaceTravels(placeEntity.getId(), 10, count / 10 + 1);
                    for (TravelEntity travelEntity : newTravelList) {
                        travelEntity.setState(6);
                    }
                    if (newTravelList.size() > 0) {
                        travelDAO.insert(newTravelList);
                    }
                } catch (ServiceException e) {
                } finally {
                    // The finally block sends the message on every path, including the throw for a
                    // partial page, so the list never stays disabled.
                    handler.sendEmptyMessage(PLACE_TRAVEL_MESSAGE);
                }
            }
        });
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread,
     * where the list and adapter can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLACE_TRAVEL_MESSAGE: {
                    // Both indicators are stopped because the same message ends both refresh and
                    // load-more.
                    placeListView.stopLoadMore();
                    placeListView.stopRefresh();
                    // The adapter gets every stored state-6 row, not just the page that was just
                    // fetched.
                    placeAdapter.setDataSource(travelDAO.query(null, "state = ?", new String[] {"6"}, null));
                    placeAdapter.notifyDataSetChanged();
                    placeListView.setScrollable(true);
                    placeListView.setFocusable(true);
                    placeListView.setClickable(true);
                    placeListView.setItemsCanFocus(true);
                }
                // The case block falls through to this break, so nothing else runs after the
                // update.
                default:
                    break;
            }
        }

    };

}
