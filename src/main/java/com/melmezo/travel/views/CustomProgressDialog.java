/*
 * A LoadingDialog built on the progress layout and style, centred on screen, whose message row can
 * be filled or hidden through a chained setter.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.melmezo.travel.R;

/**
 * 请求进行中的小对话框：转动的圈，下面一行可选的提示文字。
 */
public class CustomProgressDialog extends LoadingDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme, R.layout.custom_progressdialog);
		// Gravity is set only after the superclass has already set the content view, so the layout
		// is loaded before the window is placed.
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * 生成一个对话框（未显示）
	 */
	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context, R.style.CustomProgressDialog);
	}

	/**
	 * 设置提示文字，空文字时不显示文字行
	 */
	public CustomProgressDialog setMessage(String message) {
		messageTextView.setText(message);
		// Null or empty text makes the row GONE, so no blank line takes space below the spinner;
		// returning this allows createDialog(context).setMessage(text).
		messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}
}
