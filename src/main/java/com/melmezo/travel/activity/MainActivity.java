/*
 * Hosts the app's main screens as embedded child activities inside a FrameLayout, switched from a
 * sliding navigation menu. updateContent swaps the child, then syncs the menu's selection and the
 * notice badge. A broadcast receiver keeps the badge current while the screen lives. Static fields
 * expose the sliding menu and an overlay button so other code can toggle them.
 */
package com.melmezo.travel.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.NavagitionAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.views.MySlidingMenuView;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup {
	private ListView navigationListView;
	/**
	 * Static so that setVisible and setInvisible can reach these views from other screens, and
	 * they are reassigned on every onCreate.
	 */
	public static MySlidingMenuView slidingMenu;
	private static View rightTransparentButton;
	private FrameLayout container = null;
	private NavagitionAdapter navagitionAdapter;
	private View transparentView;
	private long exitTime = 0;
	public static final String NEW_NOTICE = "newnotice";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		container = (FrameLayout) findViewById(R.id.container);

		MySlidingMenuView.SLIDING_MENU_STATE = MySlidingMenuView.SLIDING_MENU_TILE;
		slidingMenu = (MySlidingMenuView) findViewById(R.id.sliding_menu);

		navigationListView = (ListView) findViewById(R.id.navigationListView);
		navagitionAdapter = new NavagitionAdapter(this);

		rightTransparentButton = findViewById(R.id.navigationRightTransparentBtn);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Without a "pos" extra the home screen (index 3) is shown first.
		int pos = getIntent().getIntExtra("pos", 3);
		navigationListView.setAdapter(navagitionAdapter);
		updateContent(pos);

		rightTransparentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rightTransparentButton.setVisibility(View.INVISIBLE);
				slidingMenu.closeMenu();
			}
		});

		navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonPreferenceDAO cpd = new CommonPreferenceDAO(getApplicationContext());
				boolean isLogin = cpd.isLogined();
				// Without a login only index 3, the home screen, opens in place. Any other item
				// opens LoginActivity instead.
				if (isLogin) {
					updateContent(position);
				} else {
					if (position == 3) {
						updateContent(position);
					} else {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}

			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(NEW_NOTICE);
		// Registered here and unregistered in onDestroy, so the pair must stay together.
		registerReceiver(newNotice, filter);
	}

	/**
	 * 根据用户点击更新内容
	 * 
	 * @param pos
	 */
	public void updateContent(int pos) {
		// Every child is started under the one id "Module1", and the old child's view is removed
		// first, so the container holds a single child at index 0, which updateNoticeNum relies
		// on.
		container.removeAllViews();
		Intent intent;
		switch (pos) {
		case 0:
			intent = new Intent(this, NotifyActivity.class);
			break;
		case 1:
			intent = new Intent(this, SettingActivity.class);

			break;
		case 2:
			intent = new Intent(this, MineActivity.class);
			break;
		case 3:
			intent = new Intent(this, HomeActivity.class);
			break;
		// Any index outside 0 to 3 shows the home screen, though setSelectedIndex still receives
		// the original value.
		default:
			intent = new Intent(this, HomeActivity.class);
			break;
		}
		container.addView(getLocalActivityManager()
				.startActivity("Module1", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		rightTransparentButton.setVisibility(View.INVISIBLE);
		MainActivity.slidingMenu.closeMenu();
		navagitionAdapter.setSelectedIndex(pos);
		navagitionAdapter.notifyDataSetChanged();
		updateNoticeNum();
	}

	/**
	 * 打开导航菜单
	 * 
	 * @param view
	 */
	public void onNaviBtnClick(View view) {
		switch (view.getId()) {
		case R.id.botLeftBtn:
			MainActivity.slidingMenu.openMenu();
			break;
		}
	}

	private void updateNoticeNum() {
		
		int noticeNum = new CommonPreferenceDAO(getApplicationContext()).getNoticeNum();
		// Looks up the badge inside the current child's view. Children without a bottomNotice view
		// are skipped, and a count of 0 hides the badge.
		View view = container.getChildAt(0).findViewById(R.id.bottomNotice);
		if (view != null) {
			if (noticeNum == 0) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		BaseAdapter ba = (BaseAdapter) navigationListView.getAdapter();
		ba.notifyDataSetChanged();
	}
	



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the menu flag set, Back needs a second press within 1000 ms to exit. For
			// example, a press at 5000 ms with exitTime 0 only toasts and records 5000, and a
			// press at 5600 ms (600 ms later) calls System.exit.
			if (MySlidingMenuView.isShow) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - exitTime > 1000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = currentTime;
				} else {
					System.exit(0);
				}
				return result;
			} else if (slidingMenu != null) {
				// When the flag is clear, Back opens the menu instead of leaving the activity.
				// Both branches return false without calling the superclass.
				slidingMenu.openMenu();
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	public static void setVisible() {
		rightTransparentButton.setVisibility(View.VISIBLE);
	}

	public static void setInvisible() {
		rightTransparentButton.setVisibility(View.INVISIBLE);
	}

	private BroadcastReceiver newNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateNoticeNum();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(newNotice);
		
		
		super.onDestroy();
	}
}
