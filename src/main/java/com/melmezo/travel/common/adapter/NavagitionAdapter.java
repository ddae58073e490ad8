/*
 * Supplies the four fixed rows of a navigation menu, labelled notifications, settings, me and home
 * by position. The row at index gets the light green background; index starts at 3, the home row,
 * and setSelectedIndex moves it. Row 0 also shows the notice count from CommonPreferenceDAO when
 * that count is above zero. The count is read fresh on every getView call.
 */
package com.melmezo.travel.common.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;

public class NavagitionAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Position drawn as selected; a value outside 0 to 3 leaves no row highlighted.
     */
    private int index = 3;
    private int lightGreen;

    private NavagitionAdapter() {
    }

    public NavagitionAdapter(Activity a) {
        activity = a;
        lightGreen = activity.getResources().getColor(R.color.light_main_green);
    }

    /**
     * Only stores the index. Rows are repainted on their next getView, so the caller must refresh
     * the list.
     */
    public void setSelectedIndex(int index){
        this.index = index;
    }
    @Override
    public int getCount() {
        // The fixed count matches the four switch cases, so the default branch is never reached.
        return 4;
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
        LayoutInflater mInflater = LayoutInflater.from(activity);
        convertView = mInflater.inflate(R.layout.navigation_list_item, null);
        String text = null;
        switch (position) {
        case 0:
            text = "通知";
            break;
        case 1:
            text = "设置";
            break;
        case 2:
            text = "我";
            break;
        case 3:
            text = "首页";
            break;
        default:
            break;
        }
        // A transparent background clears the highlight.
        if (position == index) {
            convertView.setBackgroundColor(lightGreen);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.navagitionListItemTextView);
        textView.setText(text);

        TextView leftNoticeText = (TextView) convertView.findViewById(R.id.leftNoticeText);
        CommonPreferenceDAO commonPreferenceDAO = new CommonPreferenceDAO(activity);
        // Read on every call, so refreshing the list picks up a new count. For example, 5 shows
        // "5" on row 0, and 0 hides the badge.
        int num = commonPreferenceDAO.getNoticeNum();
        if(position == 0 && num > 0){
            leftNoticeText.setText(num + "");
            leftNoticeText.setVisibility(View.VISIBLE);
        }else{
            leftNoticeText.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
