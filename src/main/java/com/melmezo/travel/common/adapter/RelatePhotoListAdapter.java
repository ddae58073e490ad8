/*
 * Shows photo records grouped by day, one row per group with a day label above a nested grid. Each
 * bind gives the row's GridView a new RelatePhotoGridAdapter over the same group list, so checked
 * flags set from this adapter's listeners are what that grid draws. Taps toggle a record's checked
 * flag and its entry in resultList. Long presses check the record and begin a drag in the hosting
 * RelatedPhotoActivity.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.RelatedPhotoActivity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.DensityUtil;

import java.util.ArrayList;

public class RelatePhotoListAdapter extends BaseAdapter{
	private Context context;
	private Handler handler;
	private ArrayList<ArrayList<RecordEntity>> photoList;
	/**
	 * Selection gathered from taps; getSelectedPhotoList replaces it with a list rebuilt from the
	 * checked flags.
	 */
	private ArrayList<RecordEntity> resultList;

	
	private RelatePhotoListAdapter(){
		
	}
	public RelatePhotoListAdapter(Context context,ArrayList<ArrayList<RecordEntity>> photoList,Handler handler)
	{
		this.photoList=photoList;
		this.context=context;
		this.handler=handler;
		resultList=new ArrayList<RecordEntity>();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	@Override
	public int getCount() {
		return photoList.size();
	}
	public void addItem(ArrayList<RecordEntity> moreList)
	{
		photoList.add(moreList);
	}
	public void setDataSource(ArrayList<ArrayList<RecordEntity>> dataList)
	{
		photoList.clear();
		photoList.addAll(dataList);
	}
	/**
	 * Walks every group and keeps records whose checked flag is set, so the result follows the
	 * flags rather than the tap history.
	 */
	public ArrayList<RecordEntity> getSelectedPhotoList(){
		resultList=new ArrayList<RecordEntity>();
		for (ArrayList<RecordEntity> recordList:photoList)
		{
			for (RecordEntity recordEntity:recordList)
			{
				if (recordEntity.getChecked())
					resultList.add(recordEntity);
			}
		}
		return resultList;
	}
	
	/**
	 * Empties only resultList; the records' checked flags stay set.
	 */
	public void clearSelectedPhotoList(){
		resultList.clear();
	}
	public ArrayList<ArrayList<RecordEntity>> getDataSource(){
		return photoList;
	}
	@Override
	public Object getItem(int position) {
 		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
}
	private WindowManager windowManager=null;
	private WindowManager.LayoutParams windowParams=null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The first record supplies the day label; for an empty group no label is set, so a
		// recycled row keeps its old text.
		final ArrayList<RecordEntity> sortList=photoList.get(position);
		RecordEntity recordEntity=null;
		if (sortList.size()>0)
			recordEntity=sortList.get(0);
		ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.relate_dayitem, null);
				holder=new ViewHolder();
				holder.relatePhotoDayText=(TextView)convertView.findViewById(R.id.relatePhotoDayText);
				holder.relatePhotoGridView=(GridView)convertView.findViewById(R.id.relatePhotoGridView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (recordEntity!=null)
				holder.relatePhotoDayText.setText(recordEntity.getDay());
		
			holder.relatePhotoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Rebuilt on every bind, and the new grid adapter shares sortList, so flags changed
			// below show on its next redraw.
			holder.relatePhotoGridView.setAdapter(new RelatePhotoGridAdapter(context, sortList, handler));
		
			holder.relatePhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int index, long arg3) {
					// The check mark's visibility stands for the current selected state of the
					// tapped cell.
					ImageView photoCheck = (ImageView) view.findViewById(R.id.photo_checked);
					if(photoCheck.getVisibility() == View.VISIBLE){
						photoCheck.setVisibility(View.INVISIBLE);
						resultList.remove(sortList.get(index));
						sortList.get(index).setChecked(false);
					}else{
						photoCheck.setVisibility(View.VISIBLE);
						resultList.add(sortList.get(index));
						sortList.get(index).setChecked(true);
					}
				}
			});
				final GridView gridView=holder.relatePhotoGridView;
			
			//Set onLongClickListener on gridViewItem. And sart Drag on long click.
			holder.relatePhotoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,int index, long arg3) {
					//先打勾，再拖动
						ImageView photoCheck = (ImageView) view.findViewById(R.id.photo_checked);
						// A record that is already checked is left as is; the cast needs the
						// context to be a RelatedPhotoActivity, else ClassCastException, and
						// returning true consumes the long press.
						if(photoCheck.getVisibility() == View.VISIBLE){
						}else{
							photoCheck.setVisibility(View.VISIBLE);
							resultList.add(sortList.get(index));
							sortList.get(index).setChecked(true);
						}
						((RelatedPhotoActivity) context).startDrag(view);
						return true;
				}
		   });
			
			ViewGroup.LayoutParams layoutParams = holder.relatePhotoGridView.getLayoutParams();
			// Rounds the cell count up to whole rows of three at 75 dip each, so 7 photos give
			// (7+2)/3 = 3 rows, or 225 dip in pixels.
			layoutParams.height = (sortList.size()+2)/3 * DensityUtil.dip2px(context, 75);
			holder.relatePhotoGridView.setLayoutParams(layoutParams);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView relatePhotoDayText;
		public GridView relatePhotoGridView;
	}
}
