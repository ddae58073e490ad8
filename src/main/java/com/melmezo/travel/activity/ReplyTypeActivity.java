/*
 * Shows a full-screen list of reply options for a travel, record or reply, passing the four target
 * ids through from its own intent. The "reply_type" extra decides whether a third "查看他" entry is
 * added. Only the first entry, text reply, opens ReplyActivity with the same ids, and any tap
 * closes this screen.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melmezo.travel.common.adapter.PhotoListAdapter;

import java.util.ArrayList;

public class ReplyTypeActivity extends BaseActivity {
	private ListView typeListView;
	
	private String travelId;
	private String recordId;
	private String replyId;
	private String hfUserId;

	/**
	 * Values for the TYPE_TAG extra; DEFAULT_TYPE is used when the extra is absent, and only
	 * USER_TYPE adds the third list entry.
	 */
	public static final int DEFAULT_TYPE = 0;
	public static final int USER_TYPE = 1;
	public static final String TYPE_TAG = "reply_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeListView = new ListView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		typeListView.setLayoutParams(params);
		setContentView(typeListView);
		travelId = getIntent().getStringExtra("travelId");
		recordId = getIntent().getStringExtra("recordId");
		replyId = getIntent().getStringExtra("replyId");
		hfUserId = getIntent().getStringExtra("hfUserId");
		int type = getIntent().getIntExtra(TYPE_TAG, DEFAULT_TYPE);
		ArrayList<String> typeList = new ArrayList<String>();
		typeList.add("文字评论");
		typeList.add("语音评论");

		// For USER_TYPE the list holds three entries; otherwise it holds two.
		if (type == USER_TYPE)
			typeList.add("查看他");
		PhotoListAdapter adapter = new PhotoListAdapter(this, typeList);
		typeListView.setAdapter(adapter);
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 0 starts another screen; the voice entry and the optional third
				// entry fall to default and just close the list.
				switch (position) {
				case 0:
					Intent intent = new Intent(ReplyTypeActivity.this,
							ReplyActivity.class);
					intent.putExtra("travelId", travelId);
					intent.putExtra("recordId", recordId);
					intent.putExtra("replyId", replyId);
					intent.putExtra("hfUserId", hfUserId);
					startActivity(intent);
					break;
				default:
					break;
				}
				// Runs for every position, so the chooser closes whatever was tapped.
				finish();
			}
		});
	}
}
