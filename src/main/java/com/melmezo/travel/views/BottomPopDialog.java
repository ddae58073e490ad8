/*
 * Show and dismiss both forward to the window a subclass puts in dialog, and do nothing while
 * dialog is null.
 */
package com.melmezo.travel.views;

/**
 * 底部弹出框的基类：子类建好内容后把 BottomPopUpWindow 赋给 dialog，显示与关闭都交给它。
 */
public class BottomPopDialog {

	protected BottomPopUpWindow dialog;

	public BottomPopDialog() {
	}

	public void show() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
