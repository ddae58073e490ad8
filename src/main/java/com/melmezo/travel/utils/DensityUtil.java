package com.melmezo.travel.utils;

import android.content.Context;

/**
 * dp to pixel conversion by the screen density.
 */
public class DensityUtil {

	/**
	 * Rounds to the nearest pixel, e.g. 40 dp at density 1.5 gives 60 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The int cast truncates, so the added 0.5 turns it into rounding for non-negative values.
		return (int) (dpValue * scale + 0.5f);
	}
}
