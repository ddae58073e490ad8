/*
 * Lets the user find friends. The search and phone rows both open FriendSearchActivity. The four
 * platform rows share the activity's onClick, which asks ShareBindManager for a bound Share of
 * that platform. If a Share exists, FriendListActivity opens with the platform type as an extra.
 * If not, a dialog built once in findViews offers to bind, using the platform recorded in
 * shareType.
 */
package com.melmezo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.share.Share;
import com.melmezo.travel.common.share.ShareBindManager;

/**
 * 查找好友页面
 */
public class FindFriendActivity extends BaseActivity implements OnClickListener
{
	private TextView searchText;
	private TextView sinaText;
	private TextView qqText;
	private TextView renrenText;
	private TextView doubanText;
	private TextView telphontText;
	private ShareBindManager shareBindManager;
	
	/**
	 * Holds the platform of the last row tapped; the dialog's confirm button reads it later, so
	 * onClick must set it before showing the dialog.
	 */
	private int shareType;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend_view);
		findViewById(R.id.botRightBtn).setVisibility(View.INVISIBLE);

		findViews();
	}

	private void findViews()
	{
		searchText = (TextView) findViewById(R.id.find_friend_search_text);
		sinaText = (TextView) findViewById(R.id.find_friend_sina_text);
		qqText = (TextView) findViewById(R.id.find_friend_qq_text);
		renrenText = (TextView) findViewById(R.id.find_friend_renren_text);
		doubanText = (TextView) findViewById(R.id.find_friend_douban_text);
		telphontText = (TextView) findViewById(R.id.find_friend_telphone_text);
		shareBindManager = new ShareBindManager(this);
		
		searchText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(FindFriendActivity.this, FriendSearchActivity.class));
				
			}
		});
		
		telphontText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(FindFriendActivity.this, FriendSearchActivity.class));
				
			}
		});
		
		sinaText.setOnClickListener(this);
		qqText.setOnClickListener(this);
		renrenText.setOnClickListener(this);
		doubanText.setOnClickListener(this);
		
		// One dialog is reused for every platform; its text never changes, and only shareType
		// decides what the confirm button binds.
		dialog = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("您还没有绑定，是否先进行绑定")  
        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//进行绑定授权
						shareBindManager.openShareOAuth(shareType, false);
						dialog.dismiss();
						
					}
		})  
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//关闭对话框
						dialog.dismiss();
						
					}
		}).create();
		

	}
	
	

	@Override
	public void onClick(View v) {
		// Only the four platform rows use this listener, so every call matches one case and sets
		// both share and shareType.
		Share share = null;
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
			System.out.println("click share:"+share);
			shareType = ShareBindManager.SHARE_DOUBAN;
			break;
		}
		
		// A null Share means the platform is not bound yet, so the bind prompt is shown instead of
		// the friend list.
		if(share == null)
		{
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(FindFriendActivity.this, FriendListActivity.class);
			// FriendListActivity receives the ShareBindManager platform constant under the "type"
			// key.
			intent.putExtra("type", shareType);
			startActivity(intent);
		}

	}

}
