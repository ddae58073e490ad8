/*
 * Binds a list of AppEntity items to rows that show an icon, a name and an info text. The icon is
 * loaded from the entity's picture URL through the Handler passed in. An AppHolder stored as the
 * view tag keeps the child views, so findViewById runs only when a row is first inflated.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.AppEntity;

import java.util.ArrayList;

public class AppRecommendAdapter extends BaseAdapter {
	private ArrayList<AppEntity> appList;
	private Handler mHandler;
	private Context mContext;

	public AppRecommendAdapter(Context context,
			ArrayList<AppEntity> appList, Handler handler) {
		mContext = context;
		this.appList = appList;
		this.mHandler = handler;
	}

	/**
	 * This clears the caller's list as well, because the adapter holds that same list.
	 */
	public void clearAll() {
		if (appList.size() > 0) {
			appList.clear();
		}
	}

	public ArrayList<AppEntity> getDataSource() {
		return appList;
	}

	public void setDataSource(ArrayList<AppEntity> dataList) {
		this.appList.clear();
		// The old list is cleared before the field is pointed at dataList, so the list handed in
		// earlier ends up empty; passing that same list in again leaves the adapter with no items.
		this.appList = dataList;
	}


	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the photo adapters, this returns the entity itself rather than the position.
		return appList.get(position);
	}

	@Override
	public long getItemId(int reletivePosition) {
		return reletivePosition;
	}

	@Override
	public View getView(final int reletivePosition, View convertView, ViewGroup parent) {
		final AppHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.app_list_item, null);
			holder = new AppHolder();
			holder.icon = (ImageLoadView) convertView
					.findViewById(R.id.appIconImageLoadView);
            holder.title = (TextView)convertView.findViewById(R.id.appTitleTextView);
			holder.info = (TextView) convertView
					.findViewById(R.id.infoTextView);
			convertView.setTag(holder);
		} else {
			holder = (AppHolder) convertView.getTag();
		}
		
		AppEntity appEntity = appList.get(reletivePosition);
		// All three views are set on every bind, since a recycled holder may still show a previous
		// app's icon and text.
		holder.icon.setImageUrl(appEntity.getPic(), mHandler);
		holder.title.setText(appEntity.getName());
		holder.info.setText(appEntity.getInfo());
		
		return convertView;
	}

	private static class AppHolder {
		ImageLoadView icon;
        TextView title;
        TextView info;
	}
}
