/*
 * Binds UserEntity rows to a layout with an avatar, a name and a text button that follows or
 * unfollows that user. A tap starts the shared progress dialog and submits the follow or unfollow
 * call to httpTaskManager. The call's result is posted through mHandler, which restyles the
 * button, updates the entity and closes the dialog. All rows share one progressDialog field, so a
 * request from one row blocks taps on every row until it is dismissed.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.image.SingleImageLoader;
import com.melmezo.travel.views.CustomProgressDialog;

import java.util.ArrayList;

public class FollowsListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so addNextData and clearAll change the caller's list as well.
	 */
	private ArrayList<UserEntity> followList;
	private Handler mHandler;
	private String sessionId;
	private TravelService service;
	private String userId;
	private HttpTaskManager httpTaskManager;
	private CustomProgressDialog progressDialog = null;

	public FollowsListAdapter(Context context,
			ArrayList<UserEntity> followList, Handler handler, String sessionId,
			String userId, HttpTaskManager httpTaskManager) {
		this.mContext = context;
		this.followList = followList;
		this.mHandler = handler;
		this.sessionId = sessionId;
		this.userId = userId;
		this.service = new TravelService();
		this.httpTaskManager = httpTaskManager;
	}

	/**
	 * Appends in place and returns the same list object. No notifyDataSetChanged is called here,
	 * so the owner must refresh the view.
	 */
	public ArrayList<UserEntity> addNextData(ArrayList<UserEntity> moreList) {
		followList.addAll(moreList);
		return followList;
	}

	/**
	 * Empties the list object in place; anyone else holding a reference to it sees it empty too.
	 */
	public void clearAll() {
		if (followList.size() > 0) {
			followList.clear();
		}
	}
	
	public ArrayList<UserEntity> getFollowList() {
		return followList;
	}
	
	public void setFollowList(ArrayList<UserEntity> followList) {
		this.followList = followList;
	}

	@Override
	public int getCount() {
		return followList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return followList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids are not stable across inserts or clears.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserEntityHolder holder;
		// Only a freshly inflated row gets a holder; a recycled row brings its holder back through
		// the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_concern_funs_item_view, null);
			holder = new UserEntityHolder();
			holder.face = (ImageView) convertView
					.findViewById(R.id.portraitIcon);
			holder.name = (TextView) convertView.findViewById(R.id.userNameText);
			holder.operate = (TextView) convertView
					.findViewById(R.id.set_attention);
			convertView.setTag(holder);
		} else {
			holder = (UserEntityHolder) convertView.getTag();
		}

		// Every field is rebound on each call, including both button styles, because a recycled
		// row still carries the previous user's state.
		UserEntity userEntity = followList.get(position);

		SingleImageLoader.getInstance().setHeadImage(holder.face,
				userEntity.getFace());
		holder.name.setText(userEntity.getName());
		if (userEntity.isFollow()) {
			holder.operate.setText(mContext.getResources().getText( R.string.cancel_attention));
			holder.operate.setBackgroundResource(R.drawable.grey_round_rect_empty_5);
			holder.operate.setTextColor(mContext.getResources().getColor(R.color.c6a));
		} else {
			holder.operate.setText(mContext.getResources().getText(R.string.add_attention));
			holder.operate.setBackgroundResource(R.drawable.green_round_rect_empty_5);
			holder.operate.setTextColor(mContext.getResources().getColor(R.color.main_green));
		}

		// A new listener is attached on each bind so it captures this row's entity and its follow
		// flag at this moment.
		holder.operate.setOnClickListener(new Listener(holder.operate,
				userEntity, userEntity.isFollow()));
		return convertView;
	}

	private static class UserEntityHolder {
		ImageView face;
		TextView name;
		TextView operate;
	}

	/**
	 * Holds its own copy of the follow flag, taken at bind time; a later tap on the same row uses
	 * the flag as updated by the last request, and a successful request also writes it to the
	 * entity, so a rebound row shows it.
	 */
	class Listener implements View.OnClickListener {
		TextView textView;
		UserEntity entity;
		private boolean follow;

		public Listener(TextView textView, UserEntity entity, boolean follow) {
			super();
			this.textView = textView;
			this.entity = entity;
			this.follow = follow;
		}

		@Override
		public void onClick(View v) {
			// While the shared dialog is showing, taps on any row do nothing, so this adapter's
			// listeners have at most one request in flight. The dialog is dismissed only in the
			// posted runnables below.
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (!follow) {
					startProgressDialog("");
					httpTaskManager.submit(new Runnable() {
						@Override
						public void run() {
							try {
								// Runs on the task manager's thread. The flag is written here and
								// read later inside the runnable posted to mHandler.
								follow = service.invokeFollow(sessionId,
										entity.getId());
							} catch (ServiceException e) {
								L.e("ServiceException", e.getMessage());
								// A thrown ServiceException is handled like a false result: the
								// button keeps its unfollowed look and the failure toast is shown.
								follow = false;
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (follow) {
										textView.setText(mContext.getResources()
												.getText(R.string.cancel_attention));
										textView.setBackgroundResource(R.drawable.grey_round_rect_empty_5);
										textView.setTextColor(mContext.getResources().getColor(R.color.c6a));
										follow = true;
										entity.setFollow(true);
										Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
									}
									// Dismissing here, after the result is applied, is what lets
									// the check in onClick accept the next tap.
									stopProgressDialog();
								}
							});
						}
					});
				} else {
					startProgressDialog("");
					httpTaskManager.submit(new Runnable() {
						@Override
						public void run() {
							try {
								// Here the flag holds the unfollow call's result, so true means
								// the unfollow succeeded; on the UI thread below it is reset to
								// false on success and true on failure.
								follow = service.invokeUnFollow(sessionId,
										entity.getId());
							} catch (ServiceException e) {
								L.e("ServiceException", e.getMessage());
								// A thrown ServiceException is treated the same as a false return
								// from invokeUnFollow.
								follow = false;
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (follow) {
										textView.setText(mContext.getResources()
												.getText(R.string.add_attention));
										textView.setBackgroundResource(R.drawable.green_round_rect_empty_5);
										textView.setTextColor(mContext.getResources().getColor(R.color.main_green));
										follow = false;
										entity.setFollow(false);
										Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
									} else {
										follow = true;
										Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
									}
									stopProgressDialog();
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * The dialog is created lazily. The message is applied only when a new dialog is built, so an
	 * existing dialog keeps its first message.
	 */
	private void startProgressDialog(String toastStr) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage(toastStr);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next start build a fresh dialog, and lets the null
			// check in onClick accept taps again.
			progressDialog = null;
		}
	}
}
