/*
 * Checks for a newer app version and offers to download it. CheckUpdate fetches the server's
 * version on an HttpTaskManager worker, reads the installed versionName, then posts back through a
 * handler to show an UpgradeDialog only when the installed name compares lower. Confirming starts
 * UpgradeService with the download url and size as extras.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;

import com.melmezo.travel.R;
import com.melmezo.travel.common.update.UpgradeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.VersionEntity;
import com.melmezo.travel.service.net.HttpTaskManager;

public class UpgradeDialog extends AlertDialog {

	private String appUrl;
	private String newVersionName;
	private int newVersionSize;
	
	/**
	 * Recreated on each CheckUpdate call on the calling thread, so CheckUpdate must be called from
	 * a thread with a Looper, such as the main thread.
	 */
	private static Handler mHandler;
	
	public static void CheckUpdate(final Activity activity) {
		
		mHandler = new Handler();
		HttpTaskManager.getInstance().submit(new Runnable() {
			public void run() {
				// Any failure, network or package lookup, is printed and no dialog is shown.
				try {
					final VersionEntity versionEntity = new TravelService().invokeCheckUpdate();
					
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
									PackageManager.GET_CONFIGURATIONS);
					final String currentVersionName = pInfo.versionName;
					
					//UI Need
					mHandler.post(new Runnable() {
						public void run() {
							// The worker may finish after the user has left, so nothing is shown
							// on a finishing activity.
							if(activity.isFinishing()) {
								return;
							}
							// Compares version names part by part, numerically where both parts
							// are numbers, so "1.10" sorts after "1.9".
							if(compareVersionNames(currentVersionName, versionEntity.getVersion()) < 0) {
								AlertDialog appDiaolg = new UpgradeDialog(activity, versionEntity);
								appDiaolg.show();
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Compares version names part by part, numerically where both parts are numbers, so "1.10"
	 * comes after "1.9"; a missing part counts as 0.
	 */
	public static int compareVersionNames(String a, String b) {
		// The dot is escaped because split takes a regex. E.g. "1.2" vs "1.2.1" compares 0 with 1
		// at the third part and returns a negative; "2.0-beta" vs "2.0" falls back to string order
		// at "0-beta" vs "0".
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public UpgradeDialog (final Activity activity, VersionEntity versionEntity) {

		super(activity);		
		this.setOwnerActivity(activity);
		
		appUrl = versionEntity.getUrl();
		newVersionName = versionEntity.getVersion();
		newVersionSize = versionEntity.getSize();
		
		// AlertDialog closes after a button click, so starting the download service is the only
		// extra step.
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, UpgradeService.class);
				intent.putExtra("url", appUrl);
				intent.putExtra("size", newVersionSize);
				activity.startService(intent);
			}
		};

		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UpgradeDialog.this.dismiss();
			}
		};
		
		DialogInterface.OnKeyListener keydownListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes search and back, so neither key closes the dialog; the
				// buttons do.
				return (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_BACK);
			}
		};
		
		setTitle(R.string.update_title);
		setMessage("发现新版本:" + newVersionName);
		setButton(activity.getText(R.string.confirm_button), positiveListener);
		setButton2(activity.getText(R.string.not_update_app), negativeListener);
		
		setOnKeyListener(keydownListener);
	}
}
