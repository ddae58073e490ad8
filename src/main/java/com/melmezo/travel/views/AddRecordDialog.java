/*
 * Shows a four-row list in an AlertDialog about adding a record to a trip: a title row, a
 * take-photo row, a pick-from-gallery row and a cancel row. onCreate builds the list and the inner
 * adapter draws it. In this class only the cancel row closes the dialog, because the constructor's
 * key listener blocks closing by key.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.DensityUtil;

import java.util.ArrayList;

public class AddRecordDialog extends AlertDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row order matters: the adapter styles index 0 as the header and the click listener
        // treats index 3 as cancel, so inserting a row would shift both.
        ArrayList<String> list=new ArrayList<String>();
        list.add("请给您的旅行添加记录");
        list.add("现在拍照");
        list.add("从图库添加照片");
        list.add("取消");
        ListView listview=new ListView(getContext());
        AddRecordAdapter adapter=new AddRecordAdapter(getContext(), list);
        listview.setAdapter(adapter);
        // The cancel row closes the dialog.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 have no action in this listener, so tapping the title or either
                // photo row does nothing here.
                if (position == 3) {
                    dismiss();
                }
            }
        });
        // Added after super.onCreate. The list fills the dialog's width, and its height wraps the
        // four rows.
        addContentView(listview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public AddRecordDialog(Activity activity) {
        super(activity);
        // Records the activity so getOwnerActivity can return it later.
        setOwnerActivity(activity);
        // Consumes the Back and Search keys, so neither closes the dialog; the cancel row closes it.
        OnKeyListener keydownListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        };
        setOnKeyListener(keydownListener);
    }

    /**
     * Each getView call builds a new TextView and does not reuse convertView.
     */
    private class AddRecordAdapter extends BaseAdapter {
        private ArrayList<String> titleList;
        private Context context;

        public AddRecordAdapter(Context context,
                               ArrayList<String> titleList) {
            super();
            this.titleList=titleList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not the title string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=null;
            // Row 0 is the header: black background and white 28 sp text. Every other row uses the
            // pressed-state selector with black 24 sp text. Both heights come from
            // DensityUtil.dip2px(context, 40).
            if(position==0) {
                TextView view2=new TextView(context);
                view2.setHeight(DensityUtil.dip2px(context, 40));
                view2.setBackgroundColor(Color.BLACK);
                view2.setTextColor(Color.WHITE);
                view2.setTextSize(28);
                view2.setGravity(Gravity.CENTER);
                view2.setText(titleList.get(position));
                view=view2;
            } else {
                TextView view2=new TextView(context);
                view2.setHeight(DensityUtil.dip2px(context, 40));
                view2.setBackgroundResource(R.drawable.add_record_item_selector);
                view2.setTextColor(Color.BLACK);
                view2.setTextSize(24);
                view2.setGravity(Gravity.CENTER);
                view2.setText(titleList.get(position));
                view=view2;
            }
            return view;
        }
    }
}
