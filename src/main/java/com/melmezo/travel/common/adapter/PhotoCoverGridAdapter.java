/*
 * Shows record pictures in a grid, each loaded at a size derived from the screen width and the
 * record's own width and height. The width is read once in the constructor. setDataSource,
 * addItems and addItem change the held list without notifying, so callers call
 * notifyDataSetChanged. getView takes its handler from the context cast to BaseActivity.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.BaseActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;

public class PhotoCoverGridAdapter extends BaseAdapter {
    private ArrayList<RecordEntity> recordList;

    private Context context;

    private int windowWidth;
    protected HttpTaskManager httpManager = HttpTaskManager.getInstance();

    public PhotoCoverGridAdapter(Context context,
            ArrayList<RecordEntity> recordList) {
        this.recordList = recordList;
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display width in pixels at construction time; nothing here updates it afterwards.
        windowWidth = wm.getDefaultDisplay().getWidth();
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

    public void addItems(ArrayList<RecordEntity> moreList) {
        recordList.addAll(moreList);
    }

    public void addItem(RecordEntity entity) {
        recordList.add(0, entity);
    }
    
    public void setDataSource(ArrayList<RecordEntity> dataList) {
        recordList.clear();
        addItems(dataList);
    }

    public ArrayList<RecordEntity> getDataSource() {
        return recordList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.add_photo_grid_item, null);
        }
        ImageLoadView loadView = (ImageLoadView) convertView
                .findViewById(R.id.addPhotoGridItemImageLoadView);
        try {
            RecordEntity entity = recordList.get(position);
            // The height keeps the record's aspect ratio at windowWidth - 10. With windowWidth
            // 1080 and a 1000 × 500 record, 1070 * 500 / 1000 = 535, and the URL asks for width
            // 1080 - 20 = 1060 at that height.
            int height = (windowWidth - 10)
                    * entity.getHeight()
                    / entity.getWidth();
            String imageUrl = ImageUtils.converImageUrl(
                    windowWidth - 20, height, "f",
                    entity.getPic());
            loadView.setImageUrl(imageUrl,
                    ((BaseActivity) context).mHandler);
        } catch (Exception e) {
            loadView.setBackgroundResource(R.drawable.home_list_image_bg);
        }
        return convertView;
    }
}
