/*
 * Builds a sliding screen shared by the navigation activities. It stacks three panes in a
 * FlipperLayout and sets that as the content view: the navigation list, a page picked by the
 * concrete type of the activity passed in, and a transparent overlay. Tapping a list row either
 * closes the flipper, when the row names the current screen, or starts the target activity and
 * finishes this one. A broadcast with action NEW_NOTICE refreshes the notice badge and the list
 * rows. initView must run before key presses, navigation-button clicks or onDestroy, because they
 * use navigationFlipper and the receiver it registers.
 */
package com.melmezo.travel.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.NavagitionAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.views.FlipperLayout;

/**
 * 导航activity 基类
 * 
 */
public abstract class BaseNavigationActivity extends BaseActivity {

	protected FlipperLayout navigationFlipper;
	protected Button rightTransparentButton;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
	 * the first press always shows the toast, since current minus 0 exceeds 1000.
	 */
	private long exitTime = 0;

	/**
	 * Action the receiver listens for. A sender must broadcast an Intent with exactly this action
	 * to refresh the badge.
	 */
	public static final String NEW_NOTICE = "newnotice";

	private BroadcastReceiver newNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateNoticeNum();
		}
	};

	/**
	 * 初始化视图
	 */
	protected void initView(final Activity activity) {
		navigationFlipper = new FlipperLayout(this);
		LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		navigationFlipper.setLayoutParams(matchParent);

		View view = null;
		// The middle pane depends on the runtime type of the activity argument, not on this class,
		// so each subclass passes itself to get its own layout.
		if (activity instanceof HomeActivity) {// 首页
			view = LayoutInflater.from(this).inflate(R.layout.home_view, null);
		} else if (activity instanceof SettingActivity) {// 设置
			view = LayoutInflater.from(this).inflate(R.layout.setting, null);
		} else if (activity instanceof MineActivity) {// 我
			view = LayoutInflater.from(this).inflate(R.layout.mine, null);
		} else if (activity instanceof NotifyActivity) {// 通知
			view = LayoutInflater.from(this).inflate(R.layout.notify_view, null);
		} else if (activity instanceof FindFriendActivity) {// 通讯录
			view = LayoutInflater.from(this).inflate(R.layout.findfriend_view, null);
		}
		View navigationView = LayoutInflater.from(this).inflate(R.layout.navigation_view, null);
		View transparentView = LayoutInflater.from(this).inflate(R.layout.navigation_transparent_view, null);
		navigationFlipper.addView(navigationView, matchParent);
		navigationFlipper.addView(view, matchParent);
		navigationFlipper.addView(transparentView, matchParent);
		setContentView(navigationFlipper);

		// 点击透明区域关闭导航
		rightTransparentButton = (Button) navigationFlipper.findViewById(R.id.navigationRightTransparentBtn);
		rightTransparentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationFlipper.close();
			}
		});

		// 设置列表监听
		ListView navigationListView = (ListView) navigationFlipper.findViewById(R.id.navigationListView);
		navigationListView.setAdapter(new NavagitionAdapter(this));
		navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// Login state is read again on every click, so a login made after the list was
				// built takes effect without rebuilding it.
				boolean isLogin = new CommonPreferenceDAO(BaseNavigationActivity.this.getApplicationContext())
						.isLogined();// 是否登陆
				if (isLogin) {// 用户已登陆
					// Rows 0 to 4 map to notify, find friend, settings, mine and home. A row for
					// the screen already shown only closes the flipper and starts nothing.
					switch (position) {
					case 0:// 通知
						if (activity instanceof NotifyActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, NotifyActivity.class);
						break;
					case 1:// 通讯录
						if (activity instanceof FindFriendActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, FindFriendActivity.class);
						break;
					case 2:// 设置
						if (activity instanceof SettingActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, SettingActivity.class);
						break;
					case 3:// 我
						if (activity instanceof MineActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, MineActivity.class);
						break;
					case 4:// 首页
						if (activity instanceof HomeActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, HomeActivity.class);
						break;
					}
				} else {
					// When logged out, only rows 3 and 4 navigate, and any other row opens the
					// login screen.
					if (position == 3) {// 我
						if (activity instanceof MineActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, MineActivity.class);
					} else if (position == 4) {// 首页
						if (activity instanceof HomeActivity) {
							navigationFlipper.close();
							return;
						}
						intent.setClass(activity, HomeActivity.class);
					} else {// 登陆
						// Login is started without finish(), so leaving the login screen returns
						// to this activity.
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
						return;
					}
				}
				activity.startActivity(intent);
				// Finishing after the start keeps a single navigation activity on the back stack
				// instead of stacking one per switch.
				finish();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(NEW_NOTICE);
		// Each initView call registers the receiver, which is paired with the unregisterReceiver
		// call in onDestroy.
		registerReceiver(newNotice, filter);

		// Shows the stored count right away instead of waiting for the first broadcast.
		updateNoticeNum();
	}

	/**
	 * Reads the count from preferences. With 0 the badge turns INVISIBLE and keeps its space, and
	 * with 3 it shows the text "3". It then tells the list adapter its data changed, so the rows
	 * are redrawn.
	 */
	private void updateNoticeNum() {
		int num = new CommonPreferenceDAO(getApplicationContext()).getNoticeNum();
		TextView textView = (TextView) navigationFlipper.findViewById(R.id.bottomNoticeText);
		if (num == 0) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setText(num + "");
			textView.setVisibility(View.VISIBLE);
		}
		// 更新提醒提示
		ListView navigationListView = (ListView) navigationFlipper.findViewById(R.id.navigationListView);
		// The cast relies on the adapter set in initView being a BaseAdapter.
		BaseAdapter adapter = (BaseAdapter) navigationListView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		// The null check covers a stop that happens before initView has run.
		if (navigationFlipper != null) {
			navigationFlipper.close();
		}
		super.onStop();
	}

	@Override
	public void onNaviBtnClick(View view) {
		switch (view.getId()) {
		case R.id.botLeftBtn:// 滑动页面
			navigationFlipper.open();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on SCREEN_STATE_OPEN starts the exit check: a second back press within 1000 ms
			// ends the process, and an earlier press only shows a toast. For example, presses at
			// t=0 and t=800 exit, while t=0 and t=1500 show the toast twice. Back on any other
			// state opens the navigation instead, and the key is never passed to the superclass.
			if (navigationFlipper.getScreenState() == FlipperLayout.SCREEN_STATE_OPEN) {
				long current = System.currentTimeMillis();
				if (current - exitTime > 1000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = current;
				} else {
					System.exit(0);
				}
			} else {
				if (navigationFlipper != null) {
					navigationFlipper.open();
				}
			}
		} else {
			// Keys other than back go to the superclass, and its result is returned as is.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// This call must match the registration made in initView.
		unregisterReceiver(newNotice);// 解除通知广播
		super.onDestroy();
	}
}
