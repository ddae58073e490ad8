/*
 * Draws a vertical travel timeline from RecordEntity rows. Type 1 records are day nodes, type 2
 * records are place nodes, and type 10 is the End node. setDataSource appends that End record to
 * the incoming list before copying it in. setNavigationNowPos records which record is current, and
 * getView highlights the matching row. The view fields are reassigned on every getView and the
 * private show methods act on them, so those methods only apply to the row being built inside
 * getView.
 */
package com.melmezo.travel.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class NavigationListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecordEntity> recordList;
    private RecordEntity navigationNowentity;
    private int NavigationNowPos;
    private String navigationDay = "";
    private String navigatioPlace = "";
    /**
     * Id of the current record; compared with each row's id to pick the highlighted node.
     */
    private String recordIdString = "";
    /**
     * Type of the current record; a value of 2 (a place) turns off highlighting by day.
     */
    private int navigationType = 0;
    private ImageView travel_time_node;
    private ImageView travel_place_node;
    private ImageView end_node;
    private ImageView first_navigation_line;
    private ImageView navigation_line;
    private TextView timeTextView;
    private ImageView last_navigation_line;

    public NavigationListAdapter(Context c, ArrayList<RecordEntity> dataList, Handler mHandler) {
        context = c;
        recordList = dataList;
        new RecordDAO(context);
        new CommonPreferenceDAO(context);
    }

    /**
     * Adds the End record to the caller's dataList itself. Passing the same list twice therefore
     * gives two End rows.
     */
    public void setDataSource(ArrayList<RecordEntity> dataList) {
        recordList.clear();
        // closing "End" node of the timeline
        RecordEntity recordend = new RecordEntity();
        recordend.setRecordType(10);
        dataList.add(recordend);
        addItems(dataList);
    }

    /**
     * Appends the records as given. Unlike setDataSource it adds no End record, so rows added
     * after setDataSource land after the End row.
     */
    public void addItems(ArrayList<RecordEntity> dataList) {
        recordList.addAll(dataList);
    }

    public ArrayList<RecordEntity> getDataSource() {
        return recordList;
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

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordEntity recordEntity = recordList.get(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.navigation_list_item_time, null);
        // Stored in fields so the show methods below restyle this row's views.
        timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        travel_time_node = (ImageView) convertView.findViewById(R.id.travel_time_node);
        travel_place_node = (ImageView) convertView.findViewById(R.id.travel_place_node);
        end_node = (ImageView) convertView.findViewById(R.id.end_node);
        first_navigation_line = (ImageView) convertView.findViewById(R.id.first_navigation_line);
        last_navigation_line = (ImageView) convertView.findViewById(R.id.last_navigation_line);
        navigation_line = (ImageView) convertView.findViewById(R.id.navigation_line);
        switch (recordEntity.getRecordType()) {
        case 1:
            if (position == 0) {
                showFirstline();
            }
            // The day number counts from the first record's day: the same day gives dayDiff 0 and
            // "Day 1", and two days later gives "Day 3".
            int dayDiff = StringUtils.dayDiff(recordList.get(0).getDay(), recordEntity.getDay());
            timeTextView.setText("Day " + (dayDiff + 1));
            travel_time_node.setVisibility(View.VISIBLE);
            // A day row is highlighted when it is the current record, or when the current record
            // is not a place and falls on this row's day.
            if (recordIdString.equals(recordEntity.getId())) {
                showNowText();
            } else if (navigationType != 2 && navigationDay.equals(recordEntity.getDay())) {
                showNowText();
            }

            break;
        case 2:
            if (position == 0) {
                showFirstline();
            }
            timeTextView.setText(recordEntity.getPlaceName());
            travel_place_node.setVisibility(View.VISIBLE);
            // Place rows are highlighted by id only.
            if (recordIdString.equals(recordEntity.getId())) {
                showNowPlace();
            }
            break;
        case 10:
            timeTextView.setText("End");
            end_node.setVisibility(View.VISIBLE);
            // The closing line is drawn only when End is the final row.
            if (position == recordList.size() - 1) {
                showLastline();
            }
            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Copies the fields it needs from recordEntity, which must be non-null. The list is not
     * refreshed here.
     */
    public void setNavigationNowPos(int NavigationNowPos, RecordEntity recordEntity) {
        this.NavigationNowPos = NavigationNowPos;
        navigationDay = recordEntity.getDay();
        navigatioPlace = recordEntity.getPlaceName();
        recordIdString = recordEntity.getId();
        navigationType = recordEntity.getRecordType();
    }

    /**
     * Swaps in the highlighted day icon and the highlight text color for the row being built.
     */
    private void showNowText() {
        travel_time_node.setImageResource(R.drawable.navigation_time2);
        timeTextView.setTextColor(Color.parseColor("#3aa968"));
    }

    private void showNowPlace() {
        travel_place_node.setImageResource(R.drawable.navigation_place2);
        timeTextView.setTextColor(Color.parseColor("#3aa968"));
    }

    /**
     * Replaces the regular connector with the opening one on the first row.
     */
    private void showFirstline() {
        first_navigation_line.setVisibility(View.VISIBLE);
        navigation_line.setVisibility(View.GONE);
    }

    /**
     * Replaces the regular connector with the closing one on the End row.
     */
    private void showLastline() {
        last_navigation_line.setVisibility(View.VISIBLE);
        navigation_line.setVisibility(View.GONE);
    }
}
