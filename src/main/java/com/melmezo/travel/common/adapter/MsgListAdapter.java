/*
 * Fills msg_view_list_item rows from MsgEntity records: the sender's avatar and name, the content
 * passed through FaceManager, a time stamp, and a dot for messages whose status is "0". The list
 * is the caller's own object and is changed in place by addItems and setDataSource. Neither method
 * notifies the list view.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.utils.FaceManager;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class MsgListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MsgEntity> msgList;
    private Handler handler;

    /**
     * Private so every instance gets its list and handler through the public constructor.
     */
    private MsgListAdapter() {
    }

    public MsgListAdapter(Context c, final ArrayList<MsgEntity> dataList, Handler mHandler) {
        msgList = dataList;
        context = c;
        handler = mHandler;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    public void addItems(ArrayList<MsgEntity> dataList) {
        msgList.addAll(dataList);
    }

    /**
     * Clears and then appends; passing the list this adapter already holds would leave it empty.
     */
    public void setDataSource(ArrayList<MsgEntity> dataList) {
        msgList.clear();
        addItems(dataList);
    }

    public ArrayList<MsgEntity> getDataSource() {
        return msgList;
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
        MsgEntity entity = msgList.get(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A fresh row is inflated on each call, so settings from earlier rows never leak in.
        convertView = mInflater.inflate(R.layout.msg_view_list_item, null);
        ImageLoadView userIconImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.userIconImageLoadView);
        TextView userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        ImageView msgPointImageView = (ImageView) convertView.findViewById(R.id.msgPointImageView);

        userIconImageLoadView.setImageUrl(entity.getUserFace(), handler);
        userNameTextView.setText(entity.getUserName());
        contentTextView.setText(entity.getContent());
        // Applied after setText, to the same text view that now holds the message content.
        FaceManager mFaceManger = FaceManager.getInstance(context);
        mFaceManger.setEmotionParten(contentTextView);
        // Status must be non-null. "0" shows the dot; any other value hides it with INVISIBLE,
        // which keeps its space.
        if (entity.getStatus().equals("0")) {
            msgPointImageView.setVisibility(View.VISIBLE);
        } else {
            msgPointImageView.setVisibility(View.INVISIBLE);
        }
        // Seconds are scaled to milliseconds, so "60" becomes 60000. A non-numeric or null cTime
        // makes Long.valueOf throw, and the catch leaves the time blank.
        try {
            timeTextView.setText(StringUtils.convertSecondsToMMDDHHMMString(Long.valueOf(entity
                    .getcTime()) * 1000));
        } catch (Exception e) {
            timeTextView.setText("");
        }

        return convertView;
    }

}
