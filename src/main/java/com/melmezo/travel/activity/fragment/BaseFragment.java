/*
 * Abstract fragment base giving subclasses a shared Handler, the HttpTaskManager singleton fetched
 * at construction, dialog id constants and an empty onBackClick hook to override.
 */
package com.melmezo.travel.activity.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melmezo.travel.service.net.HttpTaskManager;

public abstract class BaseFragment extends Fragment {
	protected final int LOGIN_DIALOG = 0;
	protected final int EXIT_DIALOG = 1;
	
	public Handler mHandler = new Handler();
	protected HttpTaskManager httpManager;
	
	public BaseFragment() {
		httpManager = HttpTaskManager.getInstance();
	}
	
	public void onBackClick(View view) {
		
	}
}
