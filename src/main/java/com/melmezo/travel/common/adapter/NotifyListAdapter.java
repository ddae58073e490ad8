/*
 * Builds notification rows from NotifyEntity records: the sender's avatar, an optional thumbnail,
 * a body line, a time, an action label and an unread dot. The action string drives two choices.
 * "appSystem" shows info instead of title, and getAlertText maps every action to a string
 * resource. The list is the caller's own object and is changed in place by addItems and
 * setDataSource, with no notification to the list view.
 */
package com.melmezo.travel.common.adapter;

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
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class NotifyListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NotifyEntity> notifyList;
    private Handler handler;

    /**
     * Private so instances always come from the constructor that supplies the list and handler.
     */
    private NotifyListAdapter() {
    }

    public NotifyListAdapter(Context c, final ArrayList<NotifyEntity> dataList, Handler mHandler) {
        context = c;
        notifyList = dataList;
        handler = mHandler;
    }

    @Override
    public int getCount() {
        return notifyList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<NotifyEntity> dataList) {
        notifyList.addAll(dataList);
    }

    /**
     * Clears and then appends; passing the list this adapter already holds would leave it empty.
     */
    public void setDataSource(ArrayList<NotifyEntity> dataList) {
        notifyList.clear();
        addItems(dataList);
    }

    public ArrayList<NotifyEntity> getDataSource() {
        return notifyList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifyEntity notifyEntity = notifyList.get(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A fresh row is inflated on each call, so the visibility choices below start from the
        // layout defaults.
        convertView = mInflater.inflate(R.layout.notify_view_list_item, null);
        ImageLoadView userIconImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.userIconImageLoadView);
        TextView alertTextView = (TextView) convertView.findViewById(R.id.alertTextView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        TextView infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
        ImageLoadView picImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.picImageLoadView);
        ImageView msgPointImageView = (ImageView) convertView.findViewById(R.id.msgPointImageView);
        String iconUrl = notifyEntity.getUserFace();
        userIconImageLoadView.setImageUrl(iconUrl, handler);
        // An empty or null pic hides the thumbnail with GONE, so the row collapses. Otherwise the
        // URL is requested at 100 by 75 with mode "c".
        if (TextUtils.isEmpty(notifyEntity.getPic())) {
            picImageLoadView.setVisibility(View.GONE);
        } else {
            String picUrl = ImageUtils
                    .converImageUrl(100, 75, "c", notifyEntity.getPic());
            picImageLoadView.setImageUrl(picUrl, handler);
            picImageLoadView.setVisibility(View.VISIBLE);
        }
        // The action must be non-null, since equals is called on it. System notifications show the
        // info text, and all others show the title.
        if (notifyEntity.getAction().equals("appSystem")) {
            infoTextView.setText(notifyEntity.getInfo());
        } else {
            infoTextView.setText(notifyEntity.getTitle());
        }

        // There is no try/catch here. A non-numeric or null cTime throws out of getView, while
        // "30" becomes 30000 ms.
        String time = StringUtils.convertSecondsToMMDDHHMMString(Long.valueOf(notifyEntity
                .getcTime()) * 1000);
        timeTextView.setText(time);
        alertTextView.setText(getAlertText(notifyEntity.getAction()));
        // Status "0" shows the unread dot; any other value hides it but keeps its space.
        if (notifyEntity.getStatus().equals("0")) {
            msgPointImageView.setVisibility(View.VISIBLE);
        } else {
            msgPointImageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Maps each of the eleven known action keys to its string resource. Any other key returns "",
     * leaving the label empty. key must be non-null.
     */
    private String getAlertText(String key) {
        String alertText = "";
        if (key.equals("zanRecord")) {
            alertText = context.getText(R.string.notify_action_zanRecord).toString();
        } else if (key.equals("replyRecord")) {
            alertText = context.getText(R.string.notify_action_replyRecord).toString();
        } else if (key.equals("zanTravel")) {
            alertText = context.getText(R.string.notify_action_zanTravel).toString();
        } else if (key.equals("replyTravel")) {
            alertText = context.getText(R.string.notify_action_replyTravel).toString();
        } else if (key.equals("publishTravel")) {
            alertText = context.getText(R.string.notify_action_publishTravel).toString();
        } else if (key.equals("updateTravel")) {
            alertText = context.getText(R.string.notify_action_updateTravel).toString();
        } else if (key.equals("addFriend")) {
            alertText = context.getText(R.string.notify_action_addFriend).toString();
        } else if (key.equals("huifuTravel")) {
            alertText = context.getText(R.string.notify_action_huifuTravel).toString();
        } else if (key.equals("huifuRecord")) {
            alertText = context.getText(R.string.notify_action_huifuRecord).toString();
        } else if (key.equals("siteFriend")) {
            alertText = context.getText(R.string.notify_action_siteFriend).toString();
        } else if (key.equals("appSystem")) {
            alertText = context.getText(R.string.notify_action_appSystem).toString();
        }
        return alertText;
    }
}
