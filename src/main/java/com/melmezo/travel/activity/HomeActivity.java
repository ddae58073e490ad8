/*
 * Shows a home screen with three tabs: recommended trips, a grid of places, and world trips. Trip
 * lists are cached in the local database by state value (4 for recommended, 5 for world), and
 * places are kept in their own table. Each refresh or load-more sends a network call through
 * httpManager, writes the results to the database and then sends a message to handler. handler
 * reloads the matching adapter from the database and clears the loading flag for that list. Tab
 * switching shows one view, hides the other two and slides an indicator image under the chosen
 * tab.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.HomeGridAdapter;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.common.video.VideoRecorder;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.PlaceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.UpgradeDialog;
import com.melmezo.travel.views.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首页
 *
 */
public class HomeActivity extends BaseActivity{

	
	private TravelDAO travelDAO;
	private PlaceDAO placeDAO;
	private XListView shijieListView;
	private XListView jingxuanListView;
	private GridView zhongguoGridView;
	
	private HomeListAdapter jingxuanAdapter;
	private HomeGridAdapter placeAdapter;
	private HomeListAdapter shijieAdapter;
	
	
	private int windowWidth;
	private ImageView tabSliderView;
	/**
	 * Tab indices also act as multipliers in setCurrentTab's slide animation, so they must stay 0,
	 * 1, 2 in on-screen order, left to right.
	 */
	private final int TAB_JINGXUAN = 0;
	private final int TAB_ZHONGGUO = 1;
	private final int TAB_SHIJIE = 2;
	
	
	/**
	 * Message codes that handler switches on; each one names which adapter to reload from the
	 * database.
	 */
	private final int MESSAGE_JINGXUAN = 0;
	private final int MESSAGE_ZHONGGUO = 1;
	private final int MESSAGE_SHIJIE = 2;
	
	/**
	 * Starts at 0, matching the recommended tab, so the first setCurrentTab(TAB_JINGXUAN) call
	 * does nothing.
	 */
	private int preTabIndex = 0;
	
	
	private LoadingDialog loadingDialog = null;
	
	private boolean isLoading = false;
	private boolean isWorldLoading = false;
	
	/**
	 * Next page number to request for each list; a refresh resets it to 1, and a successful fetch
	 * leaves it one past the page just loaded.
	 */
	private int selectedPage = 1;
	private int worldPage = 1;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_view);

		travelDAO = new TravelDAO(this);
		placeDAO = new PlaceDAO(this);
		
		shijieListView = (XListView)findViewById(R.id.shijieListView);
		jingxuanListView = (XListView)findViewById(R.id.jingxuanListView);
		zhongguoGridView = (GridView)findViewById(R.id.zhongguoGridView);
		jingxuanListView.setXListViewListener(xlistener);
		shijieListView.setXListViewListener(xlistener);
		
		loadingDialog = new LoadingDialog(this);


		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
    	windowWidth = wm.getDefaultDisplay().getWidth(); 
		
    	initView();
    	
    	// preTabIndex is already 0, so this call returns without changing anything; that is why
    	// the recommended tab's colour is set by hand on the next lines.
    	setCurrentTab(TAB_JINGXUAN);
		View tabJingXuan = findViewById(R.id.Tab_JingXuan);
		((TextView)tabJingXuan).setTextColor(getGreenColor());

		
		// The update check runs only when the launching intent carries a "start" extra.
		if(getIntent().hasExtra("start"))
			UpgradeDialog.CheckUpdate(this);// 检查版本更新
	}


	/**
	 * 初始化控件
	 */
	private void initView(){
		

		// Cached rows are shown at once, before any network result arrives.
		ArrayList<TravelEntity> jingxuanList = travelDAO.query(null, " state = ?", new String[]{"4"}, null);
		ArrayList<TravelEntity> shijieList = travelDAO.query(null, " state = ?", new String[]{"5"}, null);
	
		jingxuanAdapter = new HomeListAdapter(this, jingxuanList,handler);
		shijieAdapter = new HomeListAdapter(this, shijieList,handler);
		// The place grid starts empty and is filled by onRefreshPlaceData or, later, by the tab
		// switch when its adapter is still empty.
		placeAdapter = new HomeGridAdapter(this,new ArrayList<PlaceEntity>(), handler);
		
		jingxuanListView.setAdapter(jingxuanAdapter);
		shijieListView.setAdapter(shijieAdapter);
		
		zhongguoGridView.setAdapter(placeAdapter);
		
		jingxuanListView.setOnItemClickListener(itemListener);
		shijieListView.setOnItemClickListener(itemListener);
		zhongguoGridView.setOnItemClickListener(itemListener);
		
		tabSliderView = (ImageView)findViewById(R.id.tabSliderView);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tabSliderView.getLayoutParams();
		int width = DensityUtil.dip2px(this, 44);
		// Centres the indicator inside the first third of the screen. For example, with
		// windowWidth 1080 and a width of 132px: (360 - 132) / 2 = 114.
		int leftMargin = (windowWidth/3 - width)/2;
		lParams.leftMargin = leftMargin;
		lParams.width = width;
		tabSliderView.setLayoutParams(lParams);
		
		onRefreshRecommendData();
		onRefreshWorldData();
		onRefreshPlaceData();
		
		
		findViewById(R.id.botRightBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接跳到行程
				try{
					((MainActivity) getParent()).updateContent(2);
				}catch(Exception e){}
			}
		});
	}
	
	
	/**
	 * 刷新精选数据
	 */
	private void onRefreshRecommendData(){
		// isLoading covers the recommended list and isWorldLoading the world list, so a fetch of
		// one list never skips a refresh or load-more of the other.
		if (!isLoading) {
			// The blocking dialog appears only when there is nothing cached to show; a
			// pull-to-refresh over existing rows runs without it.
			if (jingxuanAdapter.getCount() == 0)
				loadingDialog.show();
			
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						selectedPage = 1;
						// The flag is set inside the task and cleared only by handler's
						// MESSAGE_JINGXUAN case.
						isLoading = true;
						TravelService travelService = new TravelService();
						// The post-increment requests page 1 and leaves selectedPage at 2, ready
						// for the next load-more.
						ArrayList<TravelEntity> list = travelService.invokeTravels(10, selectedPage++);
					
						if (list.size() > 0) {
							for(TravelEntity entity : list)
								entity.setState(4);
							// Old recommended rows are deleted only when the new list is
							// non-empty, so an empty response keeps the cached list.
							travelDAO.delete("state = ?", new String[] {"4"});
							travelDAO.insert(list);
						} else
							selectedPage--;
					
						
					} catch (Exception e) {
						selectedPage--;
						e.printStackTrace();
						// The toast is posted through mHandler, unlike the list update, which goes
						// through handler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HomeActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						// Sent in finally, so the list's refresh and load-more indicators stop and
						// isLoading clears even after a failure.
						handler.sendEmptyMessage(MESSAGE_JINGXUAN);
						loadingDialog.dismiss();
					}
				}
			});
		}
	}


	private void onLoadMoreRecommendData() {
		if(!isLoading){
			httpManager.submit(new Runnable() {

				@Override
				public void run() {
					try{
						isLoading = true;
						TravelService travelService = new TravelService();
						// Requests the current page and advances the counter. If the page comes
						// back empty, or a non-service exception is thrown, the counter steps
						// back. For example, requesting page 3 leaves the counter at 4, and an
						// empty result returns it to 3.
						ArrayList<TravelEntity> list = travelService.invokeTravels(10, selectedPage++);
						
						if(list.size() > 0){
							for(TravelEntity entity : list)
								entity.setState(4);
							
							// Load-more appends to the cached rows without deleting; handler
							// re-reads all state-4 rows.
							travelDAO.insert(list);
						}else 
							selectedPage--;
						
						
					} catch (ServiceException e) {
					} catch (Exception e) {
						selectedPage--;
					} finally{
						handler.sendEmptyMessage(MESSAGE_JINGXUAN);
					}
				}
				
			});
		}
	}


	/**
	 * 刷新全球数据
	 */
	private void onRefreshWorldData(){
		if (!isWorldLoading) {
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						worldPage = 1;
						isWorldLoading = true;
						TravelService travelService = new TravelService();
						// Same paging scheme as the recommended list, using worldPage and
						// invokePlaceTravels, with state 5 marking world rows.
						ArrayList<TravelEntity> list = travelService.invokePlaceTravels(10, worldPage++);
						if (list.size() > 0) {
							for(TravelEntity entity : list)
								entity.setState(5);
							travelDAO.delete("state = ? ", new String[]{"5"});
							travelDAO.insert(list);
						}else 
							worldPage--;
					} catch (ServiceException e) {
					} catch (Exception e) {
						worldPage--;
					} finally {
						handler.sendEmptyMessage(MESSAGE_SHIJIE);
					}

				}
			});
		}
	}
	
	
	private void onLoadMoreWorldData() {
		if(!isWorldLoading){
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try{
						isWorldLoading = true;
						TravelService travelService = new TravelService();
						ArrayList<TravelEntity> list = travelService.invokePlaceTravels(10, worldPage++);
						if(list.size() > 0){
							for(TravelEntity entity : list)
								entity.setState(5);
							travelDAO.insert(list);
						}else 
							worldPage--;
						
					} catch (ServiceException e) {
					} catch (Exception e) {
						worldPage--;
					} finally {
						handler.sendEmptyMessage(MESSAGE_SHIJIE);
					}
				}
				
			});
		}
	}
	
	
	
	

	/**
	 * 刷新地点数据
	 */
	private void onRefreshPlaceData(){
		httpManager.submit(new Runnable() {
			
			@Override
			public void run() {
				try{
					TravelService travelService = new TravelService();
					// The place list is handed to the adapter here and then read back from
					// placeDAO when handler gets MESSAGE_ZHONGGUO.
					ArrayList<PlaceEntity> list = travelService.invokePlaces(0);
					placeAdapter.setDataSource(list);
					
					// Passing null for both arguments clears the whole place table before the new
					// list is inserted.
					placeDAO.delete(null, null);
					placeDAO.insert(list);
					
					// This is sent only on success; on any exception no message is sent and the
					// grid keeps its current data.
					handler.sendEmptyMessage(MESSAGE_ZHONGGUO);
				}catch (ServiceException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	
	

	/**
	 * 切换tab
	 * @param tabIndex
	 */
	private void setCurrentTab(int tabIndex){
		// Choosing the tab that is already shown neither repeats the animation nor refreshes data.
		if(tabIndex != preTabIndex){
			View tabJingXuan = findViewById(R.id.Tab_JingXuan);
			View tabZhongGuo = findViewById(R.id.Tab_ZhongGuo);
			View tabShiJie = findViewById(R.id.Tab_ShiJie);
			
			jingxuanListView.setVisibility(View.INVISIBLE);
			zhongguoGridView.setVisibility(View.INVISIBLE);
			shijieListView.setVisibility(View.INVISIBLE);
			
			
			switch (tabIndex) {
			case TAB_JINGXUAN:
				((TextView)tabJingXuan).setTextColor(getGreenColor());
				((TextView)tabZhongGuo).setTextColor(getBlackColor());
				((TextView)tabShiJie).setTextColor(getBlackColor());
				
				jingxuanListView.setVisibility(View.VISIBLE);
				break;
			case TAB_ZHONGGUO:
				((TextView)tabJingXuan).setTextColor(getBlackColor());
				((TextView)tabZhongGuo).setTextColor(getGreenColor());
				((TextView)tabShiJie).setTextColor(getBlackColor());
				
				zhongguoGridView.setVisibility(View.VISIBLE);
				
				// Switching to the place tab fetches places again only while the grid is still
				// empty.
				if(zhongguoGridView.getAdapter().getCount() == 0)
					onRefreshPlaceData();
				break;
			case TAB_SHIJIE:
				((TextView)tabJingXuan).setTextColor(getBlackColor());
				((TextView)tabZhongGuo).setTextColor(getBlackColor());
				((TextView)tabShiJie).setTextColor(getGreenColor());
				
				shijieListView.setVisibility(View.VISIBLE);
				break;
				
			}
			
			// 动画
			float fromX = preTabIndex * windowWidth/3;
			float toX = tabIndex * windowWidth/3;
			TranslateAnimation ani = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                    Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
			// Without fill-after, the indicator would jump back to tab 0's position when the
			// animation ends, because leftMargin is never changed.
			ani.setFillAfter(true);
	        ani.setDuration(300);
	        tabSliderView.startAnimation(ani);
	        
	        preTabIndex = tabIndex;
		}
	}
	
	
	/**
	 * 绿色
	 * @return
	 */
	private int getGreenColor(){
		return getResources().getColor(R.color.main_green);
	}
	
	
	/**
	 * 黑色
	 * @return
	 */
	private int getBlackColor(){
		return Color.BLACK;
	}
	
	
	/**
	 * 控件点击事件
	 */
	public void onClick(View v) {
		// Dispatches tab taps by view id; clicks on other ids are ignored.
		switch (v.getId()) {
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
	 * 数据加载完成后刷新列表
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MESSAGE_JINGXUAN:
				jingxuanListView.stopRefresh();
				jingxuanListView.stopLoadMore();
				
				// The ordering clause is appended to the selection string, so recommended trips
				// come out newest dTime first; world rows below are read in table order.
				jingxuanAdapter.setDataSource(travelDAO.query(null, "state = ? order by dTime desc", new String[]{"4"}, null));
				jingxuanAdapter.notifyDataSetChanged();
				
				// Clearing the flag here, rather than in the task, means a new recommended fetch
				// can start only after this reload.
				isLoading = false;
				break;
			case MESSAGE_ZHONGGUO:

				placeAdapter.setDataSource(placeDAO.query(null, null, null, null));
				placeAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_SHIJIE:
				shijieListView.stopRefresh();
				shijieListView.stopLoadMore();
				
				shijieAdapter.setDataSource(travelDAO.query(null, "state = ?", new String[]{"5"}, null));
				shijieAdapter.notifyDataSetChanged();
				
				isWorldLoading = false;
				break;
			default:
				break;
			}
			
		}
	};
	
	

	/**
	 * 列表点击
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			
			// Both list views report positions one higher than the data index, so 3 maps to index
			// 2; grid positions are used as they are.
			if(position > 0 && adapterView.getId() != R.id.zhongguoGridView)
				position--;
			
			Intent intent = new Intent();
			switch (adapterView.getId()) {
			case R.id.jingxuanListView:
				// A position equal to the data size has no entity behind it, so the click is
				// ignored instead of indexing past the end.
				if(position == jingxuanAdapter.getDataSource().size())
					return;
				
				intent.putExtra("travelId", jingxuanAdapter.getDataSource().get(position).getId());
				intent.setClass(HomeActivity.this, TravelDetailSimpleActivity.class);
				break;
			case R.id.zhongguoGridView:
				intent.putExtra("placeId", placeAdapter.getDataSource().get(position).getId());
				intent.setClass(HomeActivity.this, PlaceTravelActivity.class);
				break;
			case R.id.shijieListView:
				if(position == shijieAdapter.getDataSource().size())
					return;
				
				intent.putExtra("travelId", shijieAdapter.getDataSource().get(position).getId());
				intent.setClass(HomeActivity.this, TravelDetailSimpleActivity.class);
				break;
			}
			HomeActivity.this.startActivity(intent);
		}
	};
	
	
	
	/**
	 * 列表刷新动作
	 */
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh(XListView xListView) {
			// Pull-to-refresh and load-more are routed by the list's view id; each call is skipped
			// while its own list's flag is set.
			switch (xListView.getId()) {
			case R.id.jingxuanListView:
				onRefreshRecommendData();
				break;
			case R.id.shijieListView:
				onRefreshWorldData();
				break;
			}

		}

		@Override
		public void onLoadMore(XListView xListView) {
			switch (xListView.getId()) {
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
	protected void onResume() {
		super.onResume();
		// Analytics page tracking is paired with onPause so the time spent on this screen is
		// recorded.
		MobclickAgent.onResume(this);
	}
	
	
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Closes the bottom plus view whenever the activity stops, so it is shown closed when the
		// user returns.
		CommonPlusxView plusView = (CommonPlusxView)findViewById(R.id.commonBottomPlus);
		plusView.close();
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 with returned data saves the recorded video from its content URI and then
		// builds a thumbnail from the saved path.
		if (data != null && 2 == requestCode) { // 系统摄像完成
			String video_path = VideoRecorder.save(data.getData(), HomeActivity.this);
			VideoRecorder.getThumb(video_path, HomeActivity.this);
				
			
		}

		if (data != null && 1 == requestCode) {
			if(data.hasExtra("videoPath")){
			}
		}

		

	}

	
}
