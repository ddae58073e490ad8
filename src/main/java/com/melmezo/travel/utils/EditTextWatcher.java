/*
 * Gives an EditText a length limit, a clear button that hides when the text is empty, and a
 * remembered preset string. setWatcher is the entry point: the constructor stores the arguments,
 * and init appends a LengthFilter, wires the clear button and registers this watcher. As the user
 * types, the callbacks keep the button's visibility in step with the text. The preset string is
 * dropped as soon as the text stops matching it.
 */
package com.melmezo.travel.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * 类描述：对EditText监听 用法：
 * EditTextWatcher.setWatcher(EditText, maxlen, 当前输入字符串为空时要消失的view，md5码)
 * 
 */
public final class EditTextWatcher implements TextWatcher {


	private EditTextWatcher() {

	}

	/**
	 * @param edit 要监听的编辑框
	 * @param maxlen 要监听的的编辑框最大长度
	 * @param delView 当前输入字符串为空时要消失的view
	 */
	@SuppressWarnings("unused")
	private EditTextWatcher(EditText edit, int maxlen, View delView,
			String md5text) {
		this.edit = edit;
		this.maxlen = maxlen;
		this.delView = delView;

		this.md5text = md5text;

		// init must run after the fields are set, because it reads edit, maxlen and delView.
		init();
	}

	private EditText edit;
	private int maxlen;
	private View delView;
	private String md5text;

	private void init() {
		// A maxlen of zero or less adds no limit.
		if (maxlen > 0) {
			InputFilter[] filters = edit.getFilters();
			int l = filters != null ? filters.length : 0;
			// Existing filters are copied into an array one slot longer, so the LengthFilter is
			// added rather than replacing them. For example, two existing filters give an array of
			// three, with the limit last.
			InputFilter[] list = new InputFilter[l + 1];

			for (int i = 0; i < l; i++) {
				list[i] = filters[i];
			}
			list[l] = new LengthFilter(maxlen);
			edit.setFilters(list);
		}

		if (null != delView) {
			// Sets the button's starting visibility from any text already in the field, before any
			// change happens.
			invalidate();

			delView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text goes through the watcher callbacks, which then hide the
					// button.
					edit.setText("");
				}
			});
		}
		edit.addTextChangedListener(this);
	}

	/**
	 * 设置监听
	 * @param edit 指定的监听EditText
	 * @param maxlen 要监听的的编辑框最大长度
	 * @param delView 当前输入字符串为空时要消失的view
	 */
	public static EditTextWatcher setWatcher(EditText edit, int maxlen,
			View delView, String md5text) {
		return new EditTextWatcher(edit, maxlen, delView,
				md5text);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// s is the text before the change, so this visibility can lag one edit behind;
		// onTextChanged and afterTextChanged set it again from the new text.
		if (null != delView) {
			if (s.length() == 0) {
				delView.setVisibility(View.INVISIBLE);
			} else {
				delView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		invalidate(s.length());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The preset is kept only while the text equals it exactly. Any other edit sets it to
		// null, and only setMd5text can bring it back.
		if (isMD5() && md5text.equals(s.toString())) {

		} else {
			invalidateMD5();
		}
		invalidate();
	}

	private void invalidate() {
		if (null != delView) {
			if (edit.getText().length() > 0) {
				delView.setVisibility(View.VISIBLE);
			} else {
				delView.setVisibility(View.INVISIBLE);

			}
		}
	}

	private void invalidate(int len) {
		if (null != delView) {
			if (len > 0) {
				delView.setVisibility(View.VISIBLE);
			} else {
				delView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean isMD5() {
		// A string that is blank after trimming counts as no preset.
		return null != md5text && md5text.trim().length() > 0;
	}

	private void invalidateMD5() {
		md5text = null;
	}

	/**
	 * 设置初始可能的MD5
	 * @param md5text
	 */
	public void setMd5text(String md5text) {
		// A non-blank value is stored and also shown in the field; the setText call fires
		// afterTextChanged, which keeps the preset because the text now matches. A null or blank
		// value clears the preset and leaves the text as it is.
		if (null != md5text && md5text.trim().length() > 0) {
			this.md5text = md5text;
			edit.setText(md5text);
		} else {
			this.md5text = null;
		}

	}
}
