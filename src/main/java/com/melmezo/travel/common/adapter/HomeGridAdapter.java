/*
 * Shows places in a grid, one cover image and title per cell. Each cell's image size is derived
 * from the screen width read at construction. That size is passed to ImageUtils.converImageUrl to
 * request a matching image URL, which the ImageLoadView loads with the shared handler.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	/**
	 * Read once in the constructor and never updated, so every later size uses the width at
	 * construction.
	 */
	private int windowWidth;
	private ArrayList<PlaceEntity> placeList;

	/**
	 * Kept private so the adapter cannot be created without a context, list and handler.
	 */
	private HomeGridAdapter() {
	}

	public HomeGridAdapter(Context context, ArrayList<PlaceEntity> placeList, Handler handler) {
		this.context = context;
		this.placeList = placeList;
		this.handler = handler;

		//设置显示图片宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return placeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the PlaceEntity; callers must use getDataSource to reach the
		// entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Copies into the existing list object. If dataList is that same object, clear() empties it
	 * first and the grid ends up empty.
	 */
	public void setDataSource(ArrayList<PlaceEntity> dataList){
		placeList.clear();
		placeList.addAll(dataList);
	}
	
	public ArrayList<PlaceEntity> getDataSource(){
		return placeList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_grid_item, null);
			holder.imageLoadView = (ImageLoadView) convertView
					.findViewById(R.id.homeGridItemImageLoadView);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.homeGridItemTitleTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//根据屏幕的宽度，得出griditem的宽度和高度
		int width = (windowWidth - DensityUtil.dip2px(context, 10)) /2 - DensityUtil.dip2px(context, 10);
		int height = (windowWidth - DensityUtil.dip2px(context, 40)) /2;
		
		PlaceEntity entity = placeList.get(position);
		String imageUrl = ImageUtils.converImageUrl(width, height, "f", entity.getCover());
		
		ViewGroup.LayoutParams lParams = holder.imageLoadView.getLayoutParams();
        lParams.width  = width;
        lParams.height = height;
        holder.imageLoadView.setLayoutParams(lParams);

		// The placeholder is set first so a recycled cell replaces the previous place's image
		// before the new URL starts loading.
		holder.imageLoadView.setImageResource(R.drawable.home_list_image_bg);
		holder.imageLoadView.setImageUrl(imageUrl, handler);
		holder.titleTextView.setText(entity.getTitle());
		return convertView;
	}

	private class ViewHolder {
		public ImageLoadView imageLoadView;
		public TextView titleTextView;
	}
}
