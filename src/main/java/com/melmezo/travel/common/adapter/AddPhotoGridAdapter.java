/*
 * Supplies one grid cell per PhotoInfo for a grid of photo thumbnails, reading from a list shared
 * with the caller. getView inflates a cell or reuses a recycled one, shows the check overlay only
 * for checked photos, and starts loading the image from the photo's path. addItem, addItems and
 * setDataSource change that same list in place and do not call notifyDataSetChanged themselves.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.BaseActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.PhotoInfo;

import java.util.ArrayList;

/**
 * 照相显示的adapter
 */
public class AddPhotoGridAdapter extends BaseAdapter {
    private Context context;
    protected HttpTaskManager httpManager = HttpTaskManager.getInstance();
    /**
     * Held by reference rather than copied, so changes made here and by the caller act on the same
     * list.
     */
    private ArrayList<PhotoInfo> photoInfoList;

    public AddPhotoGridAdapter(Context context, ArrayList<PhotoInfo> photoInfoList) {
        this.photoInfoList = photoInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photoInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PhotoInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<PhotoInfo> moreList) {
        photoInfoList.addAll(moreList);
    }

    public void addItem(PhotoInfo entity) {
        // Inserts at index 0, so a newly added photo becomes the first cell.
        photoInfoList.add(0, entity);
    }

    public void setDataSource(ArrayList<PhotoInfo> dataList) {
        photoInfoList.clear();
        addItems(dataList);
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        // A layout is inflated only when no recycled cell is passed in; the child views are looked
        // up again on every call because no holder is kept.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_photo_grid_item, null);
        }

        PhotoInfo photoInfo = photoInfoList.get(position);
        ImageLoadView addPhotoGridItemImageLoadView = (ImageLoadView) view.findViewById(R.id.addPhotoGridItemImageLoadView);
        ImageView addPhotoGridItemFlowView = (ImageView) view.findViewById(R.id.addPhotoGridItemFlowView);

        // Both branches set the visibility, because a recycled cell may still show the overlay
        // state of the photo it held before.
        if (photoInfo.getChecked()) {
            addPhotoGridItemFlowView.setVisibility(View.VISIBLE);
        } else {
            addPhotoGridItemFlowView.setVisibility(View.INVISIBLE);
        }

        // The context is cast to BaseActivity to reach its mHandler, so this adapter needs an
        // activity of that type as its context.
        addPhotoGridItemImageLoadView.setImageUrl(photoInfo.getPath(), ((BaseActivity) context).mHandler);

        return view;
    }

}
