/*
 * A settings screen with three switches for binding and unbinding share accounts: sina, qq and
 * WeChat. onResume sets each switch and its label from the CommonPreferenceDAO bind flags. Turning
 * a switch on starts OAuth through ShareBindManager. Turning it off asks for confirmation, then
 * calls TravelService.invokeUnbind on a worker; success clears the local flag and hides the label,
 * while cancel or failure turns the switch back on. A RESULT_OK arriving in onActivityResult is
 * passed on to this screen's caller, and the screen closes.
 */
package com.melmezo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.SlideSwitch;

/**
 * 用于设置分享绑定
 */
public class ShareSettingActivity extends BaseActivity implements View.OnClickListener,
		SlideSwitch.OnStateChangedListener {

	private TextView sinaText;
	private TextView qqText;
	private SlideSwitch sinaSwitch;
	private SlideSwitch qqSwitch;
	private TextView wxText;
	private SlideSwitch wxSwitch;
	private ShareBindManager bindManager;
	private AlertDialog.Builder builder;
	private CommonPreferenceDAO cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_bind_activity);
		initViews();
		// cpd is first read in onResume, which runs after onCreate, so creating it after initViews
		// is enough.
		cpd = new CommonPreferenceDAO(this);
	}

	private void initViews() {
		View bottomLayout = findViewById(R.id.share_settingBottomBar);
		//设置底部导航按钮
		ImageView mLeft = (ImageView) bottomLayout.findViewById(R.id.botLeftBtn);
		mLeft.setImageResource(R.drawable.fanhui_black);
		mLeft.setOnClickListener(this);
		bottomLayout.findViewById(R.id.botRightBtn).setVisibility(View.GONE);
		bottomLayout.findViewById(R.id.bottomNotice).setVisibility(View.GONE);

		sinaText = (TextView) findViewById(R.id.sinaText);
		qqText = (TextView)findViewById(R.id.qqText);
		wxText = (TextView)findViewById(R.id.wxText);

		sinaSwitch = (SlideSwitch) findViewById(R.id.sinaSwitch);
		qqSwitch = (SlideSwitch) findViewById(R.id.qqSwitch);
		wxSwitch = (SlideSwitch) findViewById(R.id.wxSwitch);

		sinaSwitch.setOnStateChangedListener(this);
		qqSwitch.setOnStateChangedListener(this);
		wxSwitch.setOnStateChangedListener(this);

		bindManager = new ShareBindManager(this);
		builder = new AlertDialog.Builder(this);
		// The builder is shared by all three switches; unbindClick replaces its message and
		// buttons on each use.
		builder.setTitle("提示");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a RESULT_OK from any launched screen closes this one.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flags are re-read on every resume, so the switches match the stored state after an OAuth
		// screen returns.
		setOpenShare(cpd.isWBBind(), sinaText, sinaSwitch);
		setOpenShare(cpd.isQQBind(), qqText, qqSwitch);
		setOpenShare(cpd.isWXBind(), wxText, wxSwitch);
	}


	private void setOpenShare(boolean ifBind, final TextView openText,
		final	SlideSwitch slideSwitch) {
		// The label beside a switch is visible only while that account is bound.
		if (ifBind) {
			slideSwitch.setOn(true);
			openText.setVisibility(View.VISIBLE);
		} else {
			slideSwitch.setOn(false);
			openText.setVisibility(View.INVISIBLE);
		}
	}

	private void unbindClick(final int shareType, String shareName, final TextView textView,
			final SlideSwitch slideSwitch) {
      builder.setMessage("确定解除绑定"+shareName+"账户？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			unbind(shareType, textView, slideSwitch);
		}
	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancelling restores the switch, because the user had already slid it off before this
			// dialog appeared.
			slideSwitch.setOnPost(true);
			dialog.dismiss();
		}
	}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.botLeftBtn) {
			finish();
		}
	}

	@Override
	public void onStateChanged(boolean state, View view) {
		// An on state starts binding; an off state only opens the confirmation dialog, and the
		// unbind waits for the user's answer.
		if(state){
			switch (view.getId()) {
			case R.id.sinaSwitch:
				bindManager.openShareOAuth(ShareBindManager.SHARE_SINA, true);
				break;

			case R.id.qqSwitch:
				bindManager.openShareOAuth(ShareBindManager.SHARE_QQ, true);
				break;
			case R.id.wxSwitch:
				bindManager.openShareOAuth(ShareBindManager.SHARE_WX, true);
				break;
			}
		}else{
			switch (view.getId()) {
			case R.id.sinaSwitch:
				unbindClick(ShareBindManager.SHARE_SINA, "新浪微博", sinaText,sinaSwitch);
				break;

			case R.id.qqSwitch:
				unbindClick(ShareBindManager.SHARE_QQ, "腾讯QQ", qqText, qqSwitch);
				break;

			case R.id.wxSwitch:
				unbindClick(ShareBindManager.SHARE_WX, "微信", wxText, wxSwitch);
				break;
			}
		}
	}

	public void unbind(final int type, final TextView textView, final SlideSwitch slideSwitch) {

		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// Maps the platform code to the site name the server and preferences use; only Sina,
				// QQ and WeChat are expected.
				String site = null;
				switch (type) {
					case ShareBindManager.SHARE_SINA: site = "sina"; break;
					case ShareBindManager.SHARE_QQ: site = "qq"; break;
					case ShareBindManager.SHARE_WX: site = "wx"; break;
				}
				// A blocking call to the server with the session id; it runs on httpManager's
				// executor, so UI changes are posted through mHandler.
				boolean isSuccess = new TravelService().invokeUnbind(cpd.getSessionId(), site);
				if(isSuccess){
					// The local flag is cleared only after the server confirms the unbind.
					cpd.setUnbind(site);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The switch is already off, so only the label needs updating.
							textView.setVisibility(View.INVISIBLE);
							ToastUtil.show(ShareSettingActivity.this, "解除绑定成功");
						}
					});
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On failure the switch is turned back on so it still matches the
							// bound state.
							slideSwitch.setOnPost(true);
							ToastUtil.show(ShareSettingActivity.this, "解除绑定失败");
						}
					});
				}
			}
		});
	}
}
