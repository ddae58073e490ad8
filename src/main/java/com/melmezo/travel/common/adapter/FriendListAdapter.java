/*
 * Lists SnsUser rows for friend lists and supports case-insensitive name filtering. Rows in the
 * invite state show the user's own name and small image, and their icon opens CallFriendActivity.
 * Every other row shows the host name and image, with an icon that follows or unfollows through
 * TravelService using the session id from CommonPreferenceDAO. setData, resetdata and addData sort
 * the list in place by SnsComparator. getFilter searches orgList, which is captured from users on
 * the first filter run.
 */
package com.melmezo.travel.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.CallFriendActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.share.SnsUser;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements Filterable {
	/**
	 * The list currently displayed. It is sorted in place and, after filtering, replaced by the
	 * filter's result list.
	 */
	private List<SnsUser> users;
	/**
	 * Stays null until the first filter run, then keeps pointing at that list. setData and
	 * resetdata do not reset it, so later filters still search the list captured first.
	 */
	private List<SnsUser> orgList;
	private Context context;
	private Handler handler;
	private HttpTaskManager taskManager;
	private int type;
	private CustomProgressDialog progressDialog = null;
	private TravelService service;
	private CommonPreferenceDAO dao;
	
	Comparator<SnsUser> comparator;

	public FriendListAdapter(List<SnsUser> users, Context context,
			HttpTaskManager taskManager, Handler handler, int type) {
		this.users = users;
		this.context = context;
		this.taskManager = taskManager;
		this.handler = handler;
		this.type = type;
		this.service = new TravelService();
		this.dao = new CommonPreferenceDAO(context);
		
		comparator = new SnsComparator();
	}

	private void startProgressDialog(String toastStr) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(toastStr);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Adopts the caller's list without copying and sorts it in place, so the caller's list is
	 * reordered.
	 */
	public void setData(List<SnsUser> users) {
		this.users = users;
		
		Collections.sort(this.users, comparator);
	}
	
	/**
	 * Clears the old list object before switching. If orgList still refers to that object, the
	 * filter source is emptied too.
	 */
	public void resetdata(List<SnsUser> users){
		if (this.users.size() > 0) {
			this.users.clear();
		}
		this.users = users;
		
		Collections.sort(this.users, comparator);
	}
	
	public void addData(List<SnsUser> moreUsers){
		this.users.addAll(moreUsers);
		Collections.sort(this.users, comparator);
	}
	
	public void clearData()
	{
		if (users.size() > 0) {
			// Removing all of a list's own elements leaves it empty.
			users.removeAll(users);
		}
	}
	
	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(int arg0) {
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like no view at all and replaced by a
		// fresh inflation.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.friend_item_name_text);
			holder.photoImage = (ImageLoadView) convertView
					.findViewById(R.id.friend_item_photo_image);
			holder.rightImg = (ImageView) convertView
					.findViewById(R.id.friend_item_right_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SnsUser user = users.get(position);
		
		// Invite rows use the SnsUser's own name and small image, while other rows use the host
		// fields.
		if (SnsUser.State.invite == user.state) {
			holder.photoImage.setImageUrl(user.smallImageUrl, handler);
			holder.nameText.setText(user.name);
			holder.rightImg.setImageResource(R.drawable.invite);
		} else {
			holder.nameText.setText(user.hostName);
			holder.photoImage.setImageUrl(user.hostImageUrl, handler);
			// For any state other than follow and notfollow, the icon keeps whatever the recycled
			// view last showed.
			switch (user.state) {
			case follow:
				holder.rightImg
						.setImageResource(R.drawable.cancel_fans);
				break;
			case notfollow:
				holder.rightImg.setImageResource(R.drawable.fans);
				break;
			}
		}

		if (user.state == SnsUser.State.invite) {
			holder.rightImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CallFriendActivity.class);
					context.startActivity(intent); 
				}
			});
		} else {
			// The listener snapshots the row's state into its own boolean, so the icon and later
			// taps follow that copy, not the adapter list.
			holder.rightImg.setOnClickListener(new Listener(
					holder.rightImg, user.state,user));
		}
		return convertView;
	}

	/**
	 * 关注或取消关注监听类
	 */
	class Listener implements View.OnClickListener {
		ImageView imageView;
		SnsUser user;
		private boolean follow;
		
		/**
		 * Any state other than follow leaves the flag at its default of false, so the first tap
		 * calls invokeFollow.
		 */
		public Listener(ImageView imageView, SnsUser.State state,SnsUser user) {
			super();
			this.imageView = imageView;
			this.user = user;
			if (state == SnsUser.State.follow) {
				this.follow = true;
			}
			if (state == SnsUser.State.notfollow) {
				this.follow = false;
			}
		}

		@Override
		public void onClick(View v) {
			if (!follow) {
				// The argument becomes the dialog's message only if startProgressDialog has to
				// create a new dialog.
				startProgressDialog("关注成功");
				taskManager.submit(new Runnable() {
					@Override
					public void run() {
						L.e("关注成功", "handler return");
						try {
							// The session id is read from preferences on every tap rather than
							// being cached in the adapter.
							follow = service.invokeFollow(dao.getSessionId(),user.uid);
						} catch (ServiceException e) {
							// After this post, execution continues to the result post below, where
							// follow is still false, so its else branch also runs and stops the
							// dialog.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
								}
								
							});
							
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								L.e("guanzhu", "fanhui");
								if (follow) {
									imageView
											.setImageResource(R.drawable.personal_cancel_attention);
									follow = true;
									user.state = SnsUser.State.follow;
								} else {
									Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
								}
								stopProgressDialog();
							}
						});
					}
				});
			} else {
				startProgressDialog("取消关注成功");
				taskManager.submit(new Runnable() {
					@Override
					public void run() {
						try {
							// Here true means the unfollow succeeded. A false return leaves the
							// flag false with the icon unchanged, so the next tap on this row
							// calls invokeFollow.
							follow = service.invokeUnFollow(dao.getSessionId(),user.uid);
						} catch (ServiceException e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
									stopProgressDialog();
								}
								
							});
							
							// Returning skips the result post, so the dialog is stopped in the
							// runnable above and the flag keeps its previous value of true.
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (follow) {
									imageView
											.setImageResource(R.drawable.personal_add_attention);
									follow = false;
									user.state = SnsUser.State.notfollow;
								} else {
									Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
								}
								stopProgressDialog();
							}
						});
					}
				});
			}
		}
	}

	static class ViewHolder {
		public TextView nameText;
		public ImageLoadView photoImage;
		public ImageView rightImg;
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call, but all of them share orgList. Android's Filter runs
		// performFiltering off the UI thread and publishResults on it.
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				 
                // From here on, addData and clearData act on this filtered list rather than on
                // orgList.
                users = (List<SnsUser>) results.values; // has the filtered values  
                notifyDataSetChanged();  // notifies the data with new filtered values  

			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults fr = new FilterResults();
				
				List<SnsUser> resutls = new ArrayList<SnsUser>();
				
				if (orgList == null) {
					orgList = users;  // saves the original data in orgList  
                }
				
				// A null constraint or an empty source yields an empty list, so nothing is shown.
				// An empty string constraint matches every entry, since contains("") is always
				// true.
				if (constraint != null && orgList != null && orgList.size() > 0) {
					for (SnsUser s : orgList) {
						// The name is matched only when hostName is empty, mirroring which field
						// getView displays. For example, the constraint "an" matches hostName
						// "Annie" but not "Bob".
						if (TextUtils.isEmpty(s.hostName)) {
							if (s.name.toLowerCase().contains(constraint.toString().toLowerCase())) {  
	                            resutls.add(s);  
	                        }  
						}else{
							if (s.hostName.toLowerCase().contains(constraint.toString().toLowerCase())) { 
                                resutls.add(s);  
                            }  
						}
						
	                }  
				}
				
				fr.values = resutls;
				return fr;
			}

		};
	}
	
	private class SnsComparator implements Comparator<SnsUser>
	{

		@Override
		public int compare(SnsUser one, SnsUser two) {
			// Enum compareTo orders by declaration order of SnsUser.State. Collections.sort is
			// stable, so users with equal states keep their relative order.
			return one.state.compareTo(two.state);
		} 
	}
}
