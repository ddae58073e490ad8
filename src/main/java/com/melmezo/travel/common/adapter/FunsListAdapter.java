/*
 * ListView adapter that shows one row per user in a list, with a portrait, a name and a follow
 * toggle. getView reuses rows through a holder and gives each toggle a Listener bound to that
 * row's entity and its follow state. A click submits a follow or unfollow call to the
 * HttpTaskManager, and the result is posted through the Handler to update the icon, the entity and
 * a toast. All rows share a single progress dialog, so while any request is pending, clicks on
 * every row are ignored.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.views.CustomProgressDialog;

import java.util.ArrayList;

public class FunsListAdapter extends BaseAdapter {
	private Handler mHandler;
	private String sessionId;
	private String userId;
	private CustomProgressDialog progressDialog = null; 
	private TravelService service;
	private Context mContext;
	private HttpTaskManager httpTaskManager;
	private ArrayList<UserEntity> funsList;

	public FunsListAdapter(Context mContext,
			ArrayList<UserEntity> funsList, Handler mHandler, String sid, String uid, HttpTaskManager httpTaskManager) {
		this.mContext = mContext;
		this.funsList = funsList;
		this.mHandler = mHandler;
		this.sessionId = sid;
		this.userId = uid;
		this.service = new TravelService();
		this.httpTaskManager = httpTaskManager;
	}
	
	//清空list
	public void clearAll(){
		// The adapter is not notified here, so the caller must refresh the list view after
		// clearing.
		if (funsList.size() > 0){
			funsList.clear();
		}
	}
	
	//追加数据
		public ArrayList<UserEntity> addNextData(ArrayList<UserEntity> list){
			// Appends to the same list object and returns it; duplicates are not filtered.
			this.funsList.addAll(list);
			return funsList;
		}
	public ArrayList<UserEntity> getFunsList() {
		return funsList;
	}

	public void setFunsList(ArrayList<UserEntity> funsList) {
		// This empties the old list object itself, so any other holder of that object sees it
		// empty before the reference is replaced.
		this.funsList.clear();
		this.funsList = funsList;
	}

	public int getCount() {
		return funsList.size();
	}

	public Object getItem(int position) {
		return funsList.get(position);
	}

	public long getItemId(int position) {
		// The id is the row position, so it changes when earlier items are removed.
		return position;
	}

	private static class UserEntityHolder {
		ImageLoadView face;
		TextView name;
		ImageView operate;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		UserEntityHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.personal_concern_funs_item_view, null);
			holder = new UserEntityHolder();
			holder.face = (ImageLoadView) convertView.findViewById(R.id.portraitIcon);
			holder.name = (TextView) convertView.findViewById(R.id.userNameText);
			holder.operate = (ImageView) convertView.findViewById(R.id.set_attention);
			convertView.setTag(holder);
		} else {
			holder = (UserEntityHolder) convertView.getTag();
		}
		
		final UserEntity userEntity = funsList.get(position);
		holder.face.setImageUrl(userEntity.getFace(), mHandler);
		holder.name.setText(userEntity.getName());
		// Clears an icon a Listener may have set on a recycled view, so only the background shows
		// this entity's follow state.
		holder.operate.setImageDrawable(null);
		
		if(userEntity.isFollow()){	//if is followed
			holder.operate.setBackgroundResource(R.drawable.personal_cancel_attention);
		}else{
			holder.operate.setBackgroundResource(R.drawable.personal_add_attention);
		}
		// A new Listener is made on every bind, so a reused row acts on its current entity and not
		// on the earlier one.
		holder.operate.setOnClickListener(new Listener(holder.operate,userEntity, userEntity.isFollow()));
		return convertView;
	}

	/**
	 * follow is this row's own copy of the follow state; a successful call also writes it back to
	 * the entity, so a rebound row shows it.
	 */
	class Listener implements View.OnClickListener{
		UserEntity entity;
		ImageView imageView;
		private boolean follow;
		public Listener(ImageView view,UserEntity entity, boolean flag)
		{
			this.imageView=view;
			this.entity = entity;
			this.follow=flag;
		}

		@Override
		public void onClick(View v) {
			System.out.println("is Follow() :" + entity.isFollow());

			// The shared dialog is non-null and showing while any request is in flight, so this
			// guard blocks repeat clicks across all rows.
			if(progressDialog != null && progressDialog.isShowing())
				return;
			if (!follow)//还没有关注人家，加关注
			{
				
				startProgressDialog("");
				httpTaskManager
					.submit(new Runnable() 
					{
							
							@Override
							public void run() 
							{
								try 
								{
									// A false result or a ServiceException leaves follow false, so
									// the next click tries to follow again.
									follow = service.invokeFollow(sessionId, entity.getId());
								} catch (ServiceException e)
								{
									follow = false;
								}
								mHandler.post(new Runnable() 
								{

									@Override
									public void run() 
									{
										if(follow)
										{
											imageView.setImageResource(R.drawable.personal_cancel_attention);
											follow = true;
											entity.setFollow(true);
											Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
										}else
										{
											Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
										}
										stopProgressDialog();
									}
								});
							}
					});
				
			}
			else//已经关注人家了，去掉关注
			{
				Log.w("button on ListView", "not follow");
				startProgressDialog("");
				httpTaskManager
				.submit(new Runnable() 
				{
							
							@Override
							public void run() 
							{
								try 
								{
									// Here follow briefly holds the success flag of the unfollow
									// call; below it is set back to false on success and true on failure.
									follow = service.invokeUnFollow(sessionId, entity.getId());
								} catch (ServiceException e) 
								{
									Log.e("ServiceException", e.getMessage());
									follow = false;
								}
								mHandler.post(new Runnable() 
								{
											@Override
									public void run() 
									{
										// For example, a successful unfollow sets follow true
										// here; the branch then resets it to false and writes
										// false to the entity, while a failure restores true.
										if(follow)
										{
											imageView.setImageResource(R.drawable.personal_add_attention);
											follow = false;
											entity.setFollow(false);
											Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
										}else
										{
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
	/**
	 * The message is applied only when a new dialog is created; stopProgressDialog nulls the field
	 * so the next call builds a fresh one.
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
			progressDialog = null;
		}
	}

}
