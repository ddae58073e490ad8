/*
 * Home screen with three tabs: two pull-to-refresh lists of travels and a grid of places, all
 * shown from rows cached in the local database. Background tasks submitted to HttpTaskManager
 * fetch pages from TravelService, tag travels with state 4 (featured list) or 5 (world list), and
 * replace or append the cached rows through TravelDAO and PlaceDAO. Each task then sends a message
 * to handler, which re-reads the matching rows into the adapter and stops the list's refresh
 * indicators. The isLoading and isWorldLoading flags keep one request at a time per list.
 * setCurrentTab shows one of the three views and slides the indicator under the chosen tab.
 */
package com.melmezo.travel.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.MineActivity;
import com.melmezo.travel.activity.PlaceTravelActivity;
import com.melmezo.travel.activity.TravelDetailSimpleActivity;
import com.melmezo.travel.common.adapter.HomeGridAdapter;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.common.video.VideoRecorder;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.PlaceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.xlistview.XListView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
	/** init view */
	private TextView tabJingXuan, tabZhongGuo, tabShiJie;
	private XListView jingxuanListView, shijieListView;
	private GridView zhongguoGridView;
	private ImageView tabSliderView;
	/**
	 * Screen width, used to make the tab slider one third of it.
	 */
	private int windowWidth;
	private TravelDAO travelDAO;
	private PlaceDAO placeDAO;
	

	/** view status */
	private final int TAB_JINGXUAN = 0;
	private final int TAB_ZHONGGUO = 1;
	private final int TAB_SHIJIE = 2;
	
	/**
	 * The what codes the background tasks send to handler; each picks the adapter to reload from
	 * the database.
	 */
	final private int MESSAGE_JINGXUAN = 0;
	final private int MESSAGE_ZHONGGUO = 1;
	final private int MESSAGE_SHIJIE = 2;
	private HomeGridAdapter placeAdapter;
	private HomeListAdapter shijieAdapter, jingxuanAdapter;
	/**
	 * Index of the visible tab; it starts at 0 to match the default tab, and the slider animation
	 * starts from this index.
	 */
	private int preTabIndex = 0;
	private LoadingDialog loadingDialog = null;
	private boolean isLoading = false;
	private boolean isWorldLoading = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The DAOs must exist before initView, which queries them for the first contents.
		travelDAO = new TravelDAO(getActivity());
		placeDAO = new PlaceDAO(getActivity());
		shijieListView = (XListView) getActivity().findViewById(R.id.shijieListView);
		jingxuanListView = (XListView) getActivity().findViewById(R.id.jingxuanListView);
		zhongguoGridView = (GridView) getActivity().findViewById(R.id.zhongguoGridView);
		jingxuanListView.setXListViewListener(xlistener);
		shijieListView.setXListViewListener(xlistener);
		loadingDialog = new LoadingDialog(getActivity());
		
		/** get window width */
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
		
		initView();
		setCurrentTab(TAB_JINGXUAN);
		// setCurrentTab returns at once here because preTabIndex is already TAB_JINGXUAN, so the
		// first tab's colour has to be set directly.
		tabJingXuan.setTextColor(getGreenColor());
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		
	}

	private void initView() {
		/** set list view data */
		ArrayList<TravelEntity> jingxuanList = travelDAO.query(null, " state = ?", new String[]{"4"}, null);
		// The lists first show whatever rows were cached with state 4 and 5; the network refreshes
		// started below replace them.
		ArrayList<TravelEntity> shijieList = travelDAO.query(null, " state = ?", new String[]{"5"}, null);
		jingxuanAdapter = new HomeListAdapter(getActivity(), jingxuanList, handler);
		shijieAdapter = new HomeListAdapter(getActivity(), shijieList, handler);
		// The grid starts empty and is filled from the database when MESSAGE_ZHONGGUO arrives.
		placeAdapter = new HomeGridAdapter(getActivity(), new ArrayList<PlaceEntity>(), handler);
		
		/** set adapter */
		jingxuanListView.setAdapter(jingxuanAdapter);
		shijieListView.setAdapter(shijieAdapter);
		zhongguoGridView.setAdapter(placeAdapter);
		
		/** set view listener */
		jingxuanListView.setOnItemClickListener(itemListener);
		shijieListView.setOnItemClickListener(itemListener);
		zhongguoGridView.setOnItemClickListener(itemListener);

		/** 获取View*/
		tabJingXuan = (TextView) getActivity().findViewById(R.id.Tab_JingXuan);
		tabZhongGuo = (TextView) getActivity().findViewById(R.id.Tab_ZhongGuo);
		tabShiJie = (TextView) getActivity().findViewById(R.id.Tab_ShiJie);
		
		/** set listener */
		tabJingXuan.setOnClickListener(this);
		tabZhongGuo.setOnClickListener(this);
		tabShiJie.setOnClickListener(this);
		
		/** 获取标签滑块view */
		tabSliderView = (ImageView) getActivity().findViewById(R.id.tabSliderView);
		ViewGroup.LayoutParams lParams = tabSliderView.getLayoutParams();
		// With three tabs, each a third of the screen wide, the slider's own width is the step
		// between tab positions.
		lParams.width = windowWidth/3;
		tabSliderView.setLayoutParams(lParams);
		
		/** 初始化数据 */
		onRefreshRecommendData();
		// All three loads start together; each reports back through its own message code.
		onRefreshWorldData();
		onRefreshPlaceData();
		
		getActivity().findViewById(R.id.botRightBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MineActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Receives the messages sent by the background tasks; each reload reads the database again
	 * rather than using the fetched lists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_JINGXUAN:
				jingxuanListView.stopRefresh();
				jingxuanListView.stopLoadMore();
				// On reload the featured rows come back newest dTime first.
				jingxuanAdapter.setDataSource(travelDAO.query(null, "state = ? order by dTime desc", new String[]{"4"}, null));
				jingxuanAdapter.notifyDataSetChanged();
				// Clearing the flag here, after the reload, lets the next refresh or load-more
				// run.
				isLoading = false;
				break;
			case MESSAGE_ZHONGGUO:
				placeAdapter.setDataSource(placeDAO.query(null, null, null, null));
				placeAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_SHIJIE:
				shijieListView.stopRefresh();
				shijieListView.stopLoadMore();
				shijieAdapter.setDataSource(travelDAO.query(null, "state = ?",
						new String[] { "5" }, null));
				shijieAdapter.notifyDataSetChanged();
				// Clears the world list's guard once its rows are shown.
				isWorldLoading = false;
				break;
			}
		};
	};
	
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
			/** +1 因为有header view */
			if(position > 0 && parentView.getId() != R.id.zhongguoGridView) {
				// The grid has no header, so its positions are used as given.
				position--;
			}
			Intent intent = new Intent();
			switch (parentView.getId()) {
			case R.id.jingxuanListView:
				// Example: with 10 travels, rows 1 to 10 map to 0 to 9, and the footer at 11
				// becomes 10, equal to size, so the click is ignored.
				if(position == jingxuanAdapter.getDataSource().size()) return;
				intent.putExtra("travelId", jingxuanAdapter.getDataSource().get(position).getId());
				intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
				break;
			case R.id.zhongguoGridView:
				// Positions are not checked against the place list size here.
				intent.putExtra("placeId", placeAdapter.getDataSource().get(position).getId());
				intent.setClass(getActivity(), PlaceTravelActivity.class);
				break;
			case R.id.shijieListView:
				if(position == shijieAdapter.getDataSource().size()) return;
				intent.putExtra("travelId", shijieAdapter.getDataSource().get(position).getId());
				intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
				break;
			}
			startActivity(intent);
		}
	};

	private void onRefreshRecommendData() {
		// One flag guards this list's refresh and load-more; the world list has its own flag.
		if(isLoading) return;
		// The loading dialog appears only when nothing is cached yet; a list that already has rows
		// refreshes silently.
		if(jingxuanAdapter.getCount() == 0){
			loadingDialog.show();
		}
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					isLoading = true;
					TravelService travelService = new TravelService();
					// The refresh always fetches page 1, with 10 travels per page.
					ArrayList<TravelEntity> topicList = travelService.invokeTravels(10, 1);
					for(TravelEntity travelEntity : topicList) {
 						travelEntity.setState(4);
					}
					// Old featured rows are deleted before inserting so a refresh replaces the
					// cached list rather than adding to it.
					travelDAO.delete("state = ?", new String[]{"4"});
					travelDAO.insert(topicList);
				} catch (final Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), R.string.network_bad, Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent in finally so the refresh indicator stops and the flag clears even when
					// the request fails.
					handler.sendEmptyMessage(MESSAGE_JINGXUAN);
					loadingDialog.dismiss();
				}
			}
		});
	}
	
	private void onLoadMoreRecommendData() {
		if(isLoading)
			return ;
		
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					isLoading = true;
					TravelService travelService = new TravelService();
					ArrayList<TravelEntity> topicList = travelService.invokeTravels(10, 
							travelDAO.query(null, "state = ?", new String[]{"4"}, null).size()/10+1);
					for(TravelEntity travelEntity : topicList) {
 						travelEntity.setState(4);
					}
					// Rows are appended without deleting; a repeat page updates its rows in place,
					// since TravelDAO.insert matches them by id.
					travelDAO.insert(topicList);
				} catch (ServiceException e) {
				} catch (Exception e) {
				} finally {
					handler.sendEmptyMessage(MESSAGE_JINGXUAN);
				}
			}
		});
	}
	
	private void onRefreshWorldData() {
		if(isWorldLoading) return;
		// The flag is set before submitting, so a second call returns even before the first task
		// starts.
		isWorldLoading = true;
		
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					TravelService travelService = new TravelService();
					ArrayList<TravelEntity> travelList = travelService.invokePlaceTravels(10, 1);
					for(TravelEntity travelEntity : travelList) {
 						travelEntity.setState(5);
					}
					// Deleting first makes a world refresh replace the cached world rows, leaving
					// featured rows (state 4) untouched.
					travelDAO.delete("state = ? ", new String[]{"5"});
					travelDAO.insert(travelList);
				} catch (ServiceException e) {
				} catch (Exception e) {
				} finally {
					// Sent even on failure so the world list's indicators stop and its guard
					// clears.
					handler.sendEmptyMessage(MESSAGE_SHIJIE);
				}
			}
		});
	}
	
	private void onLoadMoreWorldData() {
		if(isWorldLoading) return ;
		isWorldLoading = true;
		
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					TravelService travelService = new TravelService();
					ArrayList<TravelEntity> travelList = travelService.invokePlaceTravels(10, 
							travelDAO.query(null, "state = ?", new String[]{"5"}, null).size()/10+1);
					for(TravelEntity travelEntity : travelList) {
 						travelEntity.setState(5);
					}
					travelDAO.insert(travelList);
				} catch (ServiceException e) {
				} catch (Exception e) {
				} finally {
					handler.sendEmptyMessage(MESSAGE_SHIJIE);
				}
			}
		});
	}
	
	private void onRefreshPlaceData() {
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					TravelService travelService = new TravelService();
					ArrayList<PlaceEntity> placeList = travelService.invokePlaces(0);
					placeAdapter.setDataSource(placeList);
					// Every cached place is deleted before the fetched list is inserted.
					placeDAO.delete(null, null);
					placeDAO.insert(placeList);
					// Sent only on success; after a failure the grid stays as it was, and opening
					// the places tab retries while it is empty.
					handler.sendEmptyMessage(MESSAGE_ZHONGGUO);
				} catch (ServiceException e) {
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 选项卡的选择事件处理
	 * 
	 * @param tabIndex
	 */
	private void setCurrentTab(int tabIndex) {
		// Selecting the tab already shown does nothing, so no animation starts from a slider that
		// is already there.
		if(tabIndex == preTabIndex) return ;
		jingxuanListView.setVisibility(View.INVISIBLE);
		zhongguoGridView.setVisibility(View.INVISIBLE);
		shijieListView.setVisibility(View.INVISIBLE);
		switch (tabIndex) {
		case TAB_JINGXUAN:
			tabJingXuan.setTextColor(getGreenColor());
			tabZhongGuo.setTextColor(getBlackColor());
			tabShiJie.setTextColor(getBlackColor());
			jingxuanListView.setVisibility(View.VISIBLE);
			break;

		case TAB_ZHONGGUO:
			tabJingXuan.setTextColor(getBlackColor());
			tabZhongGuo.setTextColor(getGreenColor());
			tabShiJie.setTextColor(getBlackColor());
			zhongguoGridView.setVisibility(View.VISIBLE);
			// Opening the places tab with an empty grid starts a fresh fetch.
			if(zhongguoGridView.getAdapter().getCount() == 0)
				onRefreshPlaceData();
			break;

		case TAB_SHIJIE:
			tabJingXuan.setTextColor(getBlackColor());
			tabZhongGuo.setTextColor(getBlackColor());
			tabShiJie.setTextColor(getGreenColor());
			shijieListView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		/** 移动箭头 */
		float fromX = preTabIndex;
		float toX = tabIndex;
		TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		// Without fill-after, the slider would jump back to its layout position when the animation
		// ends.
		ani.setFillAfter(true);
		ani.setDuration(300);
		tabSliderView.startAnimation(ani);
		
		// Saved last, after the animation has read the old index as its start.
		preTabIndex = tabIndex;
	}

	private int getGreenColor() {
		return Color.parseColor("#3ba867");
	}

	private int getBlackColor() {
		return Color.BLACK;
	}

	@Override
	public void onClick(View view) {
		// Only the three tab labels are registered with this listener.
		switch (view.getId()) {
		case R.id.Tab_JingXuan:
			setCurrentTab(TAB_JINGXUAN);
			break;

		case R.id.Tab_ZhongGuo:
			setCurrentTab(TAB_ZHONGGUO);
			break;

		case R.id.Tab_ShiJie:
			setCurrentTab(TAB_SHIJIE);
			break;
		}
	}

	/**
	 * Both XListViews share this listener, which picks the featured or world handler by the view's
	 * id.
	 */
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView listView) {
			switch (listView.getId()) {
			case R.id.jingxuanListView:
				onRefreshRecommendData();
				break;

			case R.id.shijieListView:
				onRefreshWorldData();
				break;
			}
		}
		@Override
		public void onLoadMore(XListView listView) {
			switch (listView.getId()) {
			case R.id.jingxuanListView:
				onLoadMoreRecommendData();
				break;

			case R.id.shijieListView:
				onLoadMoreWorldData();
				break;
			}
		}
	};


	@Override
	public void onStop() {
		super.onStop();
		// Closes the shared bottom plus view when this screen stops.
		CommonPlusxView plusView = (CommonPlusxView) getActivity().findViewById(R.id.commonBottomPlus);
		plusView.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 returns a recorded video: it is saved and a thumbnail is made from the
		// saved path.
		if (data != null && 2 == requestCode) {
			String videoPath = VideoRecorder.save(data.getData(), getActivity());	//录像保存路径
			VideoRecorder.getThumb(videoPath, getActivity());		//缩略图
		}
		if (data != null && 1 == requestCode) {
			if(data.hasExtra("videoPath")) {
			}
		}
	}



}
