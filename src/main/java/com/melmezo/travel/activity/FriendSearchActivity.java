/*
 * Searches users by the text typed into a box and shows them in a list, where tapping a row opens
 * UserHomeActivity with that user's id. Each edit bumps the searchSeq counter, and for text that
 * is not blank it runs the search on httpManager and posts the result back to the UI thread. Only
 * a reply whose sequence number still matches searchSeq replaces the adapter's contents, so
 * replies that arrive out of order are dropped. Half a second after creation a Timer asks for the
 * soft keyboard on the search box.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.FollowsListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.UserEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FriendSearchActivity extends BaseActivity {
	private EditText look_content;
	private Button return_forward;
	private ListView listView;
	private ImageView clean_look_name;
	private FollowsListAdapter adapter;
	private CommonPreferenceDAO dao;
	// Incremented on the UI thread for every edit; only the latest search may update the list.
	private int searchSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_activity_look);
		dao = new CommonPreferenceDAO(this);
		ArrayList<UserEntity> userEntities = new ArrayList<UserEntity>();
		// Built before initView so the list view is given a ready adapter.
		adapter = new FollowsListAdapter(this, userEntities, mHandler, dao.getSessionId(), dao.getLoginUserId(),
				httpManager);
		initView();

		attachActionToView();
		// 延迟弹出软键盘
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, 500 ms after onCreate scheduled it.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(look_content, 0);
			}
		}, 500);
	}

	private void initView() {
		this.look_content = (EditText) findViewById(R.id.look_content);
		this.listView = (ListView) findViewById(R.id.display_frined_listview);
		this.return_forward = (Button) findViewById(R.id.return_forward);
		this.clean_look_name = (ImageView) findViewById(R.id.clean_look_name);
		listView.setAdapter(adapter);

		// 点击列表跳转到用户主页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent();
				// position indexes the adapter's current list, which is the one last filled by an
				// accepted search reply.
				UserEntity userEntity = (UserEntity) adapter.getItem(position);
				intent.putExtra("userId", userEntity.getId());
				intent.setClass(FriendSearchActivity.this,UserHomeActivity.class);
				startActivity(intent);

			}
		});

	}

	private void attachActionToView() {
		this.return_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		this.clean_look_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				look_content.setText("");
				clean_look_name.setVisibility(View.INVISIBLE);

			}
		});

		look_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					clean_look_name.setVisibility(View.VISIBLE);
				} else {
					clean_look_name.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Trimming serves only the emptiness test: "  " starts no search, while " ab" is
				// still sent untrimmed as query.
				String s1= s.toString().trim();
				// The counter rises on every edit, even one that leaves the box blank, so a blank
				// edit also voids any search still in flight.
				final int seq = ++searchSeq;
				final String query = s.toString();
				if(!TextUtils.isEmpty(s1)){
					httpManager.submit(new Runnable() {
						@Override
						public void run() {
							TravelService travelService = new TravelService();
							final ArrayList<UserEntity> list = travelService.invokeSearch((URLEncoder.encode(query)));
							System.out.println("list:" + list);
							FriendSearchActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Example: typing "a" then "ab" gives seq 1 and 2; if the "a"
									// reply arrives after "ab" was typed, 1 != 2 and it is
									// ignored.
									if (seq != searchSeq) {
										return;
									}
									// Clears first so the new results replace the old ones instead
									// of being added to them.
									adapter.clearAll();
									adapter.setFollowList(list);
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
				}

			}

		});

	}

}
