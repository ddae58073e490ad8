/*
 * A Dialog showing a spinner image and a message row, whose rotation runs only while the dialog is
 * started: onStart begins it and onStop clears it. Subclasses pass their own theme and layout
 * through the protected constructor and reach the message through messageTextView.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;

/**
 * 加载中对话框：转动的圈加一行文字，默认“正在加载...”。
 */
public class LoadingDialog extends Dialog {

	private ImageView loadingImageView;
	protected TextView messageTextView;
	private Animation rotateAnimation;

	public LoadingDialog(Context context) {
		this(context, R.style.loadingDialog, R.layout.loading_dialog);
		// Only this constructor turns off closing on an outside touch; the protected one leaves
		// that to the theme.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 以给定主题与布局生成；布局中需有 loadingImageView 与 id_tv_loadingmsg
	 */
	protected LoadingDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		messageTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Loaded once and restarted on every onStart, so each showing begins the turn afresh.
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_round);
	}

	/**
	 * 设置提示文字（如“正在清除...”）
	 */
	public void setTitile(String title) {
		messageTextView.setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadingImageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void onStop() {
		// Pairs with the start in onStart.
		loadingImageView.clearAnimation();
		super.onStop();
	}
}
