package com.melmezo.travel.common.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melmezo.travel.utils.L;

/**
 * Push helpers.
 */
public class Utils {

	/**
	 * Value of the application's &lt;meta-data android:name=key&gt; in the manifest, e.g. the push
	 * "api_key"; null when it is not declared.
	 */
	public static String getMetaValue(Context context, String key) {
		// A null context or key answers null instead of throwing, the same as an entry that is not
		// declared.
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null) {
				return null;
			}
			// Bundle.get keeps the type the manifest value was parsed as, so a number such as
			// 12345 comes back as the text "12345".
			Object value = metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			L.e("Utils", "no package info: " + e.getMessage());
			return null;
		}
	}
}
