/*
 * Renders one day's photo records as grid cells showing the photo, place name, check mark, drag
 * shadow and delete button. Which overlays show is decided on each bind from the record's checked
 * flag and two static fields of RelatedPhotoActivity, isDragging and deleteMode. The delete button
 * removes the record from the list and the screen at once, then deletes it from the database on
 * HttpTaskManager's executor.
 */
package com.melmezo.travel.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.RelatedPhotoActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RelatePhotoGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecordEntity> recordList;
	/**
	 * Re-sized to the list length on each addItems, which clears every toggle; getView does not
	 * read it.
	 */
	private boolean[] isChoice;// 位置对应的点击状态
	private List<String> lstDate;
	private Handler handler;
	private HttpTaskManager manager;
	private RecordDAO recordDAO;
	private int windowWidth;
	/**
	 * Static, so one counter is shared by every instance of this adapter.
	 */
	public static int choiceCount=0;
	public int[] choicePosition;
	public RelatePhotoGridAdapter(Context mContext, ArrayList<RecordEntity> recordList, Handler handler) {
		this.context = mContext;
		this.recordList = recordList;
		this.handler = handler;
		this.manager = HttpTaskManager.getInstance();
		recordDAO = new RecordDAO(mContext);
	}
	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Appends a new RecordEntity of record type 6 to the caller's dataList before copying it, so
	 * that list grows by one and the extra record lands last here.
	 */
	public void setDataSource(ArrayList<RecordEntity> dataList){
		recordList.clear();
		RecordEntity re = new RecordEntity();
		re.setRecordType(6);
		dataList.add(re);
		addItems(dataList);
	}
	public void addItems(ArrayList<RecordEntity> moreList)
	{
		recordList.addAll(moreList);
		// A fresh array, all false, sized to the whole list after the append.
		isChoice = new boolean[recordList.size()];
	}
	public ArrayList<RecordEntity> getDataSource(){
		return recordList;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photoitem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageLoadView) convertView.findViewById(R.id.photoIMG);
			holder.photoChecked = (ImageView) convertView.findViewById(R.id.photo_checked);
			holder.placeTextView = (TextView)convertView.findViewById(R.id.placeTV);
			holder.shadowImageView = (ImageView)convertView.findViewById(R.id.shadowImageView);
			holder.deleteImageView = (ImageView)convertView.findViewById(R.id.deleteIMG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecordEntity entity = recordList.get(position);
		// An empty or null place name hides the label but keeps its space.
		if(TextUtils.isEmpty(entity.getPlaceName())){
			holder.placeTextView.setVisibility(View.INVISIBLE);
		}else{
			holder.placeTextView.setText(entity.getPlaceName());
			holder.placeTextView.setVisibility(View.VISIBLE);
		}
		// The shadow is updated only for checked records, so an unchecked recycled cell keeps
		// whatever shadow state it last had.
		if(entity.getChecked()){
			holder.photoChecked.setVisibility(View.VISIBLE);
			if(RelatedPhotoActivity.isDragging){
				holder.shadowImageView.setVisibility(View.VISIBLE);
			}else{
				holder.shadowImageView.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.photoChecked.setVisibility(View.INVISIBLE);
		}
		if(RelatedPhotoActivity.deleteMode){
			holder.deleteImageView.setVisibility(View.VISIBLE);
		}else{
			holder.deleteImageView.setVisibility(View.INVISIBLE);
		}
		
		 String imageUrl=ImageUtils.converImageUrl(windowWidth,windowWidth,"f",entity.getPic());
		 holder.imageView.setImageUrl(imageUrl, handler);
		 // The listener captures this bind's position and entity; the list entry is removed and
		 // the grid refreshed on the calling thread, and the database delete and travel update run
		 // later as one submitted task.
		 holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordList.remove(position);
				notifyDataSetChanged();
				manager.submit(new Runnable() {
					@Override
					public void run() {
						recordDAO.delete(entity);
						recordDAO.updateTravel(entity.getTravelId());
					}
				});
			}
		});
		 return convertView;
	}
	
	/**
	 * Flips the flag at position and redraws; position must be below the length set by the last
	 * addItems.
	 */
	public void setSeclection(int position) {
     isChoice[position] = !isChoice[position];
     notifyDataSetChanged();
 }
	private class ViewHolder{
		
		public ImageLoadView imageView;
		public ImageView photoChecked;
		public TextView placeTextView;
		public ImageView shadowImageView;
		public ImageView deleteImageView;
	}
}
