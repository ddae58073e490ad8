/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not
 * available to this build (and no published version has onError(Context)). It sends nothing
 * anywhere: each call is only written to the log under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** A page of the app came to the front. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	/** A page of the app left the front. */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	/** Asks for crash reporting of the app; the stand-in reports nothing. */
	public static void onError(Context context) {
		Log.d(TAG, "onError (crash reporting) " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
