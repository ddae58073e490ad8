/*
 * Binds TravelEntity records to user_home_list_item rows, one row per entity in the held list.
 * getView builds each row from scratch: a cover image sized from the screen width, the title, a
 * date with day and photo counts, and a line of the nonzero read, recommend and comment counts.
 * addItems and setDataSource change the same list object that was passed to the constructor, and
 * getCount reads that list. The adapter never notifies the list view itself, so callers must do so
 * after changing data.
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
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class MineBonceListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TravelEntity> travelList;
    private Handler handler;
    private int windowWidth;

    public MineBonceListAdapter(Context c, ArrayList<TravelEntity> dataList, Handler mHandler) {
        context = c;
        travelList = dataList;
        handler = mHandler;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // The width is read once here and reused for every row's cover size.
        windowWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return travelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity; callers who want the data must index
        // getDataSource().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<TravelEntity> dataList) {
        travelList.addAll(dataList);
    }

    /**
     * Clears the list and then appends to it. If dataList is the very list this adapter holds,
     * clear() empties it first and no rows remain.
     */
    public void setDataSource(ArrayList<TravelEntity> dataList) {
        travelList.clear();
        addItems(dataList);
    }

    public ArrayList<TravelEntity> getDataSource() {
        return travelList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        convertView = mInflater.inflate(R.layout.user_home_list_item, null);
        ImageLoadView imageLoadView = (ImageLoadView) 
                convertView.findViewById(R.id.userHomeListItemImageLoadView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
        TextView extraTextView = (TextView) convertView.findViewById(R.id.extra);
        TravelEntity travelEntity = travelList.get(position);
        // The cover is 20 px narrower than the screen, with a height of about two thirds of that
        // width. For a width of 1080: 1060 * 2 / 3 = 706 by integer division, plus 1 gives 707.
        int imageHeight = (windowWidth - 20) * 2 / 3 + 1;
        String imageUrl = ImageUtils.converImageUrl(windowWidth - 20, imageHeight, "f",
                travelEntity.getCover());
        imageLoadView.setImageUrl(imageUrl, handler);
        titleTextView.setText(travelEntity.getTitle());

        String dayCount = new StringBuffer().append(travelEntity.getDayCount()).append("天 ")
                .append(travelEntity.getPhotoCount()).append("图").toString();
        // cTime holds seconds as a string and is scaled to milliseconds, so "90" becomes 90000. A
        // non-numeric value throws NumberFormatException out of getView.
        timeTextView.setText(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(travelEntity
                .getcTime()) * 1000)
                + " " + dayCount);

        // Each count equal to "0" is dropped together with its label. Read "12", recommend "0" and
        // comment "3" give "12浏览 3评论".
        String extra = new StringBuffer()
                .append("0".equals(travelEntity.getReadCount()) ? "" : travelEntity
                        .getReadCount() + "浏览 ")
                .append("0".equals(travelEntity.getRecommendCount()) ? "" : travelEntity
                        .getRecommendCount() + "称赞 ")
                .append("0".equals(travelEntity.getCommentCount()) ? "" : travelEntity
                        .getCommentCount() + "评论").toString();
        extraTextView.setText(extra);
        return convertView;
    }
}
