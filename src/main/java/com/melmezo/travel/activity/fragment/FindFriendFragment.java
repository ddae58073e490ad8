/*
 * Screen of friend-finding entries: the search and phone entries open FriendSearchActivity, and
 * each of the four social platform entries asks ShareBindManager for that platform's bound
 * account. When one exists, FriendListActivity opens with the platform code; otherwise a shared
 * confirm dialog offers to start binding. The shareType field links the two steps, because onClick
 * sets it before showing the dialog and the dialog's positive button reads it later. Views are
 * looked up through the host activity, so findViews runs from onActivityCreated, once the
 * activity's layout exists.
 */
package com.melmezo.travel.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.FriendListActivity;
import com.melmezo.travel.activity.FriendSearchActivity;
import com.melmezo.travel.common.share.Share;
import com.melmezo.travel.common.share.ShareBindManager;

public class FindFriendFragment extends BaseFragment implements View.OnClickListener{
	private TextView searchText, sinaText, qqText, renrenText, doubanText, telphontText;
	private ShareBindManager shareBindManager;
	private AlertDialog dialog;
	/**
	 * Platform code of the last clicked platform entry, read by the bind dialog's positive button
	 * when it is pressed.
	 */
	private int shareType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.findfriend_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity's bottom right button is hidden while this screen is set up, and
		// nothing here makes it visible again.
		getActivity().findViewById(R.id.botRightBtn).setVisibility(View.INVISIBLE);
		
		/** find view */
		findViews();
	}

	private void findViews() {
		searchText = (TextView) getActivity().findViewById(R.id.find_friend_search_text);
		sinaText = (TextView) getActivity().findViewById(R.id.find_friend_sina_text);
		qqText = (TextView) getActivity().findViewById(R.id.find_friend_qq_text);
		renrenText = (TextView) getActivity().findViewById(R.id.find_friend_renren_text);
		doubanText = (TextView) getActivity().findViewById(R.id.find_friend_douban_text);
		telphontText = (TextView) getActivity().findViewById(R.id.find_friend_telphone_text);
		
		// Created before the listeners and the dialog below, which use it when clicked.
		shareBindManager = new ShareBindManager(getActivity());
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(getActivity(), FriendSearchActivity.class);
				startActivity(intent);
			}
		});
		telphontText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone entry goes to the same search screen as the search entry.
				Intent intent = new Intent().setClass(getActivity(), FriendSearchActivity.class);
				startActivity(intent);
			}
		});
		sinaText.setOnClickListener(this);
		qqText.setOnClickListener(this);
		renrenText.setOnClickListener(this);
		doubanText.setOnClickListener(this);
		// One dialog is built here and reused for every platform; it binds whatever shareType
		// holds when the button is pressed, not when the dialog was built.
		dialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您还没有绑定，是否先进行绑定").setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareBindManager.openShareOAuth(shareType, false);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		
	}

	@Override
	public void onClick(View v) {
		Share share = null;
		// The ShareBindManager share codes are both the lookup key and the shareType passed to the
		// dialog and to FriendListActivity, so each case must set both to the same value.
		switch (v.getId()) {
		case R.id.find_friend_sina_text:
			share = shareBindManager.getBindShare(ShareBindManager.SHARE_SINA);
			shareType = ShareBindManager.SHARE_SINA;
			break;
		case R.id.find_friend_qq_text:
			share = shareBindManager.getBindShare(ShareBindManager.SHARE_QQ);
			shareType = ShareBindManager.SHARE_QQ;
			break;
		case R.id.find_friend_renren_text:
			share = shareBindManager.getBindShare(ShareBindManager.SHARE_RENREN);
			shareType = ShareBindManager.SHARE_RENREN;
			break;
		case R.id.find_friend_douban_text:
			share = shareBindManager.getBindShare(ShareBindManager.SHARE_DOUBAN);
			System.out.println("click share:" + share);
			shareType = ShareBindManager.SHARE_DOUBAN;
			break;
		default:
			break;
		}
		// A null result from getBindShare shows the bind prompt; any bound account goes straight
		// to the friend list.
		if(share == null)
			dialog.show();
		else {			
			Intent intent = new Intent(getActivity(), FriendListActivity.class);
			// FriendListActivity receives the platform code under the "type" extra.
			intent.putExtra("type", shareType);
			startActivity(intent);
		}
	}
	
	
}
