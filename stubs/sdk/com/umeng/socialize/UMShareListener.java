/*
 * Stand-in for the Umeng social share SDK's result listener (com.umeng.socialize.UMShareListener).
 * The stand-in ShareAction calls it on the main thread of the sharing activity.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onStart(SHARE_MEDIA platform);

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
