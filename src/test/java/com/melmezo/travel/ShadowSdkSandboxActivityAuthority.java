package com.melmezo.travel;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread cannot answer whether an activity belongs to the SDK sandbox,
 * which LocalActivityManager asks when MainActivity (an ActivityGroup) embeds a module: none of
 * this app's does.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// No activity of this app is a sandbox activity, so the answer is always false and
		// LocalActivityManager goes on as usual.
		return false;
	}
}
