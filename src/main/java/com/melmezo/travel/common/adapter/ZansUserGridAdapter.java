/*
 * Fills a grid with the avatar of each user in the caller's ZansUserEntity list; each cell is one
 * image view loaded from that user's face URL. addItem, addItems and setDataSource change the list
 * object that was passed in, and none of them tells the grid that the data changed. getItem and
 * getItemId both return the position itself.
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
import com.melmezo.travel.service.entity.ZansUserEntity;

import java.util.ArrayList;

/**
 * @Title: ZansUserGridAdapter
 * @Description: 给日记点赞的用户网格视图
 */
public class ZansUserGridAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ZansUserEntity> zansUserList;
	private Handler handler;

	public ZansUserGridAdapter(Context context, ArrayList<ZansUserEntity> items, Handler handler) {
		super();
		this.zansUserList = items;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return zansUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(ArrayList<ZansUserEntity> items) {
		zansUserList.addAll(items);
	}
	
	public void addItem(ZansUserEntity item) {
		zansUserList.add(item);
	}

	public void setDataSource(ArrayList<ZansUserEntity> items) {
		zansUserList.clear();
		addItems(items);
	}

	public ArrayList<ZansUserEntity> getDataSource() {
		return zansUserList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when the grid offers one and inflates a new cell only when none
		// is available.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_user_zan_item, null);
		}
		
		ZansUserEntity zansEntity = zansUserList.get(position);
		ImageLoadView loadView = (ImageLoadView) convertView.findViewById(R.id.commentZanUserItemImageLoadView);
		// A recycled cell is always given the URL for its new position, so it does not keep the
		// previous user's avatar.
		loadView.setImageUrl(zansEntity.getUserFace(), handler);
		
		return convertView;
		
	}
	
}
