/*
 * Feeds a grid with one thumbnail cell per photo in the given list, reading the count and each
 * item straight from that list. getView reuses a recycled cell when offered, blanks its image,
 * builds the thumbnail address from the photo's getPic() with ImageUtils.converImageUrl, and
 * passes it with the shared handler to the cell's ImageLoadView.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 足迹详情里该足迹的照片网格，每格一张 TrackPhotoEntity.getPic() 的方形缩略图。
 */
public class TrackNodeShowGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TrackPhotoEntity> photoList;
	/**
	 * Passed unchanged to every cell's setImageUrl call.
	 */
	private Handler handler;

	public TrackNodeShowGridAdapter(Context context, ArrayList<TrackPhotoEntity> photoList, Handler handler) {
		this.context = context;
		this.photoList = photoList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the photo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageLoadView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.track_node_show_photo_item, parent, false);
		}
		// Looked up on every call, fresh or recycled, because no view holder is kept.
		imageView = (ImageLoadView) convertView.findViewById(R.id.track_node_show_photo_item);
		// 先清掉复用格子里的旧图
		imageView.setImageDrawable(null);
		// Asks for 200 by 200 with mode "c", matching the square cells.
		String imageUrl = ImageUtils.converImageUrl(200, 200, "c", photoList.get(position).getPic());
		imageView.setImageUrl(imageUrl, handler);
		return convertView;
	}
}
