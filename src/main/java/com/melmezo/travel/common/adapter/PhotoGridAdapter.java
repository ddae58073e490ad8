/*
 * Shows photo thumbnails in a two-column grid, each cell sized from the screen width and hiding
 * its title label. The screen width is read once in the constructor and reused by each getView
 * call. The backing list is the one handed to the constructor, so setDataSource and addItems
 * change the caller's list in place.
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
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoEntity> photoList;
	private Handler handler;
	/**
	 * Pixel width of the default display, read only at construction, so the cell sizes do not
	 * follow later display changes.
	 */
	private int windowWidth;
	private PhotoGridAdapter(){
	}
	public PhotoGridAdapter(Context context,ArrayList<PhotoEntity> photoList,Handler handler)
	{
		this.context=context;
		this.photoList=photoList;
		this.handler=handler;
		WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}
	@Override
	public int getCount() {
		 return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PhotoEntity; callers read entities through
		// getDataSource.
		return position;
 	}

	@Override
	public long getItemId(int position) {
		 return position;
 	}
	/**
	 * Clears and refills the list object the adapter already holds rather than swapping
	 * references, so any other holder of that list sees the new contents.
	 */
	public void setDataSource(ArrayList<PhotoEntity> dataList){
		photoList.clear();
		photoList.addAll(dataList);
	}
	public void addItems(ArrayList<PhotoEntity> dataList){
		photoList.addAll(dataList);
	}
	public ArrayList<PhotoEntity> getDataSource(){
		return photoList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are recycled: the holder is created and tagged only on first inflation, and later
		// reads come back through getTag.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.home_grid_item, null);
			holder.imageLoadView=(ImageLoadView)convertView.findViewById(R.id.homeGridItemImageLoadView);
			holder.titleTextView=(TextView)convertView.findViewById(R.id.homeGridItemTitleTextView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Half the screen less a margin, for example windowWidth 1080 with dip2px(context,10)
		// giving 30 yields (1080-30)/2-30 = 495, and the height (1080-120)/2 = 480.
		int imageWidth = (windowWidth -DensityUtil.dip2px(context,10))/2 -DensityUtil.dip2px(context,10);
        int imageHeight = (windowWidth-DensityUtil.dip2px(context,40))/2;
		PhotoEntity entity=photoList.get(position);
		String imageUrl=ImageUtils.converImageUrl(entity.getImagePath(),"m");
		ViewGroup.LayoutParams lParams=holder.imageLoadView.getLayoutParams();
		lParams.width=imageWidth;
		lParams.height=imageHeight;
		holder.imageLoadView.setLayoutParams(lParams);
		// Resets a possibly recycled cell to the placeholder drawable before the new URL is
		// requested.
		holder.imageLoadView.setImageResource(R.drawable.home_list_image_bg);
		holder.imageLoadView.setImageUrl(imageUrl, handler);
		holder.titleTextView.setVisibility(View.GONE);
		return convertView;
	}
	private class ViewHolder{
		public TextView titleTextView;
		public ImageLoadView imageLoadView;
	}
}
