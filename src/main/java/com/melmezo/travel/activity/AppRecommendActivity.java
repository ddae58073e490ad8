/*
 * Shows a list of recommended apps fetched from TravelService and opens a tapped app's URL with an
 * ACTION_VIEW intent. The adapter starts with an empty list, and the fetched list replaces it once
 * the request on httpManager finishes. A ServiceException and any other failure show different
 * toasts through mHandler, and in both cases the list stays empty.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.AppRecommendAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.AppEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ToastUtil;

import java.util.ArrayList;

public class AppRecommendActivity extends BaseActivity {
	private ListView appListView;
	private ArrayList<AppEntity> appList;
	private AppRecommendAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend);
		initView();
		initData();
	}

	private void initView() {
		appListView = (ListView) findViewById(R.id.appListView);
		appList = new ArrayList<AppEntity>();
		// The adapter receives mHandler as well as the list, so it can post its own work to the UI
		// thread.
		appAdapter = new AppRecommendAdapter(this, appList, mHandler);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The tapped app's URL is handed to whichever installed app handles that URI.
				AppEntity appEntity = (AppEntity) appAdapter.getItem(position);
				Uri uri = Uri.parse(appEntity.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppRecommendActivity.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				try {
					try {
						TravelService service = new TravelService();
						final ArrayList<AppEntity> result = service.invokeRecommendApp();
						// The data is fetched on the worker thread; the data source is swapped and
						// the change announced through mHandler on the UI thread.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								   appList = result;
								   appAdapter.setDataSource(result);
								   appAdapter.notifyDataSetChanged();
							}
						});
					} catch (ServiceException e) {
						// A ServiceException is reported as having no recommendations, while any
						// other exception is reported as a network problem.
						ToastUtil.threadShow(AppRecommendActivity.this, mHandler, "暂无推荐");
					} catch (Exception e) {
						ToastUtil.threadShow(AppRecommendActivity.this, mHandler, R.string.network_bad);
					}
				} finally {
				}
			}
		});
	}

}
