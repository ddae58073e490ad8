/*
 * Builds a confirmation dialog for logging out. The confirm button clears the stored login through
 * CommonPreferenceDAO and sets the notice count to zero, both in preferences and through a
 * "newnotice" broadcast with num 0. It then asks the parent MainActivity to show content 3. The
 * cancel button dismisses the dialog, and the key listener consumes Search and Back so those keys
 * cannot close it.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.MainActivity;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;

public class LogoutDialog extends AlertDialog {
	public LogoutDialog(final Activity activity) {
		super(activity);
		this.setOwnerActivity(activity);
		DialogInterface.OnClickListener sureClik = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(
						activity);
				preferenceDAO.Logout();

				// noticenum为零
				Intent noticeintent = new Intent("newnotice");
				preferenceDAO.setNoticeNum(0);
				noticeintent.putExtra("num", 0);
				activity.sendBroadcast(noticeintent);

				// Any exception is swallowed, such as a null parent or a parent that is not a
				// MainActivity. In that case the logout and the broadcast still take effect, but
				// the content does not switch.
				try {
					((MainActivity) activity.getParent())
							.updateContent(3);
				} catch (Exception e) {
				}

			}
		};
		DialogInterface.OnClickListener cancelClik = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogoutDialog.this.dismiss();
			}
		};
		DialogInterface.OnKeyListener onkeydown = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};

		setTitle(R.string.dialog_point);
		setMessage(activity.getText(R.string.dialog_make_sure_to_logout));
		setButton(activity.getText(R.string.dialog_sure), sureClik);
		// 设置按钮
		setButton2(activity.getText(R.string.dialog_cancel), cancelClik);
		setOnKeyListener(onkeydown);

	}
}
