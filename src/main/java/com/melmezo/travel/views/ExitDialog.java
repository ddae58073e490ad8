/*
 * Asks whether to leave the app. Exit kills the whole process at once, so no activity finishes or
 * saves through its lifecycle; cancel only dismisses the dialog. Back and search are consumed, so
 * the buttons are the only way out.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melmezo.travel.R;

public class ExitDialog extends AlertDialog {
	public ExitDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);

		/** 回调函数 */
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends every component in the app's process, not just the owner activity.
				android.os.Process.killProcess(android.os.Process.myPid()); 
			}

		};
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}

		};
		DialogInterface.OnKeyListener keydownListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true marks the key as handled, which stops back from cancelling the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};

		/** 内容设置 */
		setTitle(R.string.dialog_point);
		setMessage(activity.getText(R.string.exit_point_message));
		setButton(activity.getText(R.string.exit), positiveListener);
		setButton2(activity.getText(R.string.cancel), negativeListener);
		setOnKeyListener(keydownListener);
	}
	
	
}
