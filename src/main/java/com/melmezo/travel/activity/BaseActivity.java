package com.melmezo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.net.HttpTaskManager;

/**
 * Base of the app's screens: a UI-thread handler for posting results, the shared background pool,
 * and the login prompt that guests get from showDialog(LOGIN_DIALOG).
 */
public class BaseActivity extends Activity {
	/** 提示登录的对话框, showDialog(LOGIN_DIALOG) */
	protected static final int LOGIN_DIALOG = 0;

	/**
	 * Created with the activity, on the UI thread, so work done on httpManager posts its results
	 * here. Public because adapters read it through their BaseActivity context.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Shared by every screen, because HttpTaskManager.getInstance() is used by all of them.
	 */
	protected HttpTaskManager httpManager = HttpTaskManager.getInstance();

	/**
	 * Sets the list's height to the sum of its rows and dividers, so a list inside a ScrollView
	 * shows all of its rows instead of one. Call it again after the adapter's data changes.
	 */
	void invalidateListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so rows are measured without a width limit.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row just for measuring.
			View item = adapter.getView(i, null, listView);
			// Without layout params some rows cannot be measured. WRAP_CONTENT lets each row take
			// its natural height.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// n rows have n − 1 dividers. For example, 3 rows with 2 px dividers add 4 px.
		int dividers = adapter.getCount() > 0 ? listView.getDividerHeight() * (adapter.getCount() - 1) : 0;
		params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * android:onClick of the bottom bar's botLeftBtn in the module layouts. A module shown inside
	 * MainActivity hands the click to it, which opens the side menu.
	 */
	public void onNaviBtnClick(View view) {
		// getParent() is set only for a screen embedded in another activity. Anywhere else the
		// click does nothing.
		if (getParent() instanceof MainActivity) {
			((MainActivity) getParent()).onNaviBtnClick(view);
		}
	}

	/**
	 * Builds the login prompt for showDialog(LOGIN_DIALOG); its OK opens LoginActivity. Other ids
	 * are left to the subclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != LOGIN_DIALOG) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_point)
				.setMessage("登录后才能使用这个功能，现在登录吗？")
				.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(BaseActivity.this, LoginActivity.class));
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();
	}
}
