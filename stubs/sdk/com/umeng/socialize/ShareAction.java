/*
 * Stand-in for the Umeng social share SDK's share request (com.umeng.socialize.ShareAction), which
 * is not available to this build. It posts nothing anywhere: share() logs what would be shared
 * under the tag "ShareAction" and reports to the listener on the activity's main thread, onStart
 * then onResult, or onStart then onError when no platform or nothing to share (media or text) was
 * set.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private static final String TAG = "ShareAction";

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private UMWeb media;
	private String text;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withMedia(UMWeb media) {
		this.media = media;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public void share() {
		final SHARE_MEDIA platform = this.platform;
		final UMShareListener listener = this.listener;
		final boolean complete = platform != null && (media != null || text != null);
		Log.d(TAG, "share to " + platform + ": " + media + (text == null ? "" : ", text=" + text)
				+ (complete ? "" : " (incomplete)"));
		if (listener == null) {
			return;
		}
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (complete) {
					listener.onResult(platform);
				} else {
					listener.onError(platform, new IllegalStateException(
							platform == null ? "no platform set" : "nothing to share"));
				}
			}
		});
	}
}
