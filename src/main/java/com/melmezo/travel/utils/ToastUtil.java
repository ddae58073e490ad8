package com.melmezo.travel.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Short toasts; the threadShow forms are for worker threads and post the toast to the given
 * UI-thread handler.
 */
public class ToastUtil {

	/**
	 * Must run on a thread with a Looper, normally the UI thread.
	 */
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void threadShow(final Context context, Handler handler, final int resId) {
		// The handler must belong to the main looper. The toast appears when the post runs, not
		// when this returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				show(context, resId);
			}
		});
	}

	public static void threadShow(final Context context, Handler handler, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				show(context, text);
			}
		});
	}
}
