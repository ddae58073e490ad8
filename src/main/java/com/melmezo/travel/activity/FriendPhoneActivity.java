/*
 * Shows a list of users found by searching the text typed into a box, filled through a
 * FollowsListAdapter that starts empty. Each non-empty edit sends a search to httpManager off the
 * UI thread, and runOnUiThread posts the result back. There it replaces the adapter's contents
 * only if the box still holds the same text. A clear icon empties the box and is shown only while
 * text is present, and the back button finishes the activity. On creation the phone's contacts are
 * also read through ObtainPhoneContacts.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.FollowsListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.utils.ObtainPhoneContacts;

import java.net.URLEncoder;
import java.util.ArrayList;

public class FriendPhoneActivity extends BaseActivity {
	private EditText look_content;
	private Button return_forward;
	private ListView display_frined_listview;
	private ImageView clean_look_name;
	private FollowsListAdapter adapter;
	private CommonPreferenceDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_show_mobile);
		dao = new CommonPreferenceDAO(this);
		ArrayList<UserEntity> userEntities = new ArrayList<UserEntity>();
		// The adapter must exist before initView, which attaches it to the list view.
		adapter = new FollowsListAdapter(this, userEntities, mHandler, dao.getSessionId(), dao.getLoginUserId(),httpManager);
		initView();
		attachActionToView();
		ObtainPhoneContacts.getPhoneContacts(this);
	}

	private void initView() {
		this.look_content = (EditText) findViewById(R.id.look_content);
		this.display_frined_listview = (ListView) findViewById(R.id.frined_listview);
		this.return_forward = (Button) findViewById(R.id.return_forward);
		this.clean_look_name = (ImageView) findViewById(R.id.clean_look_name);
		display_frined_listview.setAdapter(adapter);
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
				// s is the full current text, so an empty box hides the clear icon.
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
				final String s1 = s.toString();
				// Empty text starts no search, so the list keeps the results of the last search.
				if (!(TextUtils.isEmpty(s1))) {
					httpManager.submit(new Runnable() {
						@Override
						public void run() {
							TravelService travelService = new TravelService();
							final ArrayList<UserEntity> list = travelService.invokeSearch((URLEncoder.encode(s1)));
							System.out.println("list:" + list);
							FriendPhoneActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Drops a stale reply: if "ab" and then "abc" were typed and
									// the "ab" search finishes last, the box no longer reads "ab"
									// and that list is not shown.
									if (!s1.equals(look_content.getText().toString())) {
										return;
									}
									// Clearing before setting makes the new results replace the
									// old ones rather than add to them.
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
