/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), which is not
 * available to this build. It starts no service, binds nothing and contacts no server: startWork
 * only logs the request under the tag "PushManager", so no "method_bind" broadcast ever comes.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	/**
	 * Starts the push service for the app; loginType 0 means by API key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey + " (stand-in, nothing bound)");
	}
}
