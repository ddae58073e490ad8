/*
 * A PopupWindow subclass whose constructors pass their arguments straight to PopupWindow. It also
 * declares a listener interface with a single onDismiss callback.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义PopWindow
 */
public class MsgVoicePopupWindow extends PopupWindow {

	private Context context;

	public MsgVoicePopupWindow(Context context) {
		super(context);
	}

	public MsgVoicePopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	/**
	 * 关闭时的回调
	 */
	public interface MsgVoicePopupWindowListener {

		public void onDismiss();
	}

}
