/*
 * Presents a list of strings as plain centred rows of black text, one TextView per item, backed by
 * the list passed to the constructor.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.utils.DensityUtil;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter  {
	private ArrayList<String> selectionList;
	private Context context;
	private PhotoListAdapter(){	
	}
	public PhotoListAdapter(Context context, ArrayList<String> selectionList)
	{
		super();
		this.selectionList=selectionList;
		this.context=context;
	}
	@Override
	public int getCount() {
		return selectionList.size();
	}
	public void addItems(ArrayList<String> moreList)
	{
		selectionList.addAll(moreList);
	}
	/**
	 * Clears first and then goes through addItems, so both paths fill the same list object.
	 */
	public void setDataSource(ArrayList<String> dataList){
		selectionList.clear();
		addItems(dataList);
	}
	public ArrayList<String> getDataSource(){
		return selectionList;
	}
	@Override
	public Object getItem(int position) {
 		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so rows are never
		// recycled.
		TextView tv=new TextView(context);
		// The 35 dip height is converted to pixels; setTextSize(14) uses the scaled-pixel unit by
		// default.
		tv.setHeight(DensityUtil.dip2px(context, 35));
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		tv.setText(selectionList.get(position));
		return tv;
}

}
