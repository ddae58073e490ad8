package com.melmezo.travel;

import android.app.Application;
import android.os.Build;

/**
 * The application: holds the process-wide context and the User-Agent of the HTTP calls.
 */
public class TravelApplication extends Application {

	/**
	 * User-Agent header of every API call.
	 */
	public static String USER_AGENT = "Travel517";

	private static TravelApplication instance;

	public static TravelApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Until onCreate runs, calls send the bare "Travel517"; afterwards the OS release and the
		// device model are appended.
		USER_AGENT = "Travel517 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
