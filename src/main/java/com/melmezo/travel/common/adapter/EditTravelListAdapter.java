/*
 * Lists the user's travels under a fixed first row for creating a new travel, marking one row as
 * selected. Adapter positions are one ahead of travelList indexes, and the selected index is kept
 * in adapter positions, so an index of 1 marks the first travel.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.entity.TravelEntity;

import java.util.ArrayList;

public class EditTravelListAdapter extends BaseAdapter {

    private ArrayList<TravelEntity> travelList;

    private Context context;
    private int index;

    public EditTravelListAdapter(Context context, ArrayList<TravelEntity> travelList, int index) {
        this.travelList = travelList;
        this.context = context;
        this.index = index;
    }

    public void setCurrentItem(int index) {
        this.index = index;
    }

    public int getCurrentItem() {
        return index;
    }

    @Override
    public int getCount() {
        // One extra row for the create-new-travel entry at position 0.
        return travelList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<TravelEntity> moreList) {
        travelList.addAll(moreList);
    }

    /**
     * Inserts at the front without changing index, so the same index now marks a different travel.
     */
    public void addItem(TravelEntity entity) {
        travelList.add(0, entity);
    }

    /**
     * Refills the same list object; the caller must still notify the list view.
     */
    public void setDataSource(ArrayList<TravelEntity> dataList) {
        travelList.clear();
        this.addItems(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_text_travel_list_item, null);
        }
        TextView editTravelListItemTextView = (TextView) convertView.findViewById(R.id.editTravelListItemTextView);
        ImageView selectedTageImageView = (ImageView) convertView.findViewById(R.id.selectedTageImageView);
        // Row 0 shows only the create text and is never marked as selected.
        if (position == 0) {
            editTravelListItemTextView.setText(R.string.create_new_travel);
        } else {
            // Position 1 maps to travelList index 0.
            TravelEntity entity = travelList.get(position - 1);
            if (index == position) {
                selectedTageImageView.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.gray4);
            } else {
                selectedTageImageView.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.color.white);
            }
            editTravelListItemTextView.setText(entity.getTitle());
        }

        return convertView;
    }
}
