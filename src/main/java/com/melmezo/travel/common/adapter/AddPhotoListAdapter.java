/*
 * Shows a list of photo groups, one row per inner list, each with a date heading taken from the
 * first photo's time and a nested grid that an AddPhotoGridAdapter builds over that same inner
 * list. Tapping a grid cell toggles one photo, and tapping the row's left area selects or clears
 * the whole row. Each toggle flips the PhotoInfo checked flag and adds to or removes from
 * resultList, which getSelectedPhotoList returns. Because the flags live on the shared PhotoInfo
 * objects, a rebuilt grid shows the same selection after scrolling, while resultList gathers picks
 * from every row.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.PhotoInfo;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

/**
 * PhotoListAdapter
 */
public class AddPhotoListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ArrayList<PhotoInfo>> photoList;
    /**
     * Photos picked in any row, in the order they were picked; it starts empty and only the click
     * handlers built in getView change it.
     */
    private ArrayList<PhotoInfo> resultList;

    private AddPhotoListAdapter() {
    }

    public AddPhotoListAdapter(Context context, ArrayList<ArrayList<PhotoInfo>> photoList) {
        this.photoList = photoList;
        this.context = context;
        this.resultList = new ArrayList<PhotoInfo>();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    public void addItem(ArrayList<PhotoInfo> moreList) {
        photoList.add(moreList);
    }

    public void setDataSource(ArrayList<ArrayList<PhotoInfo>> dataList) {
        photoList.clear();
        photoList.addAll(dataList);
    }

    public ArrayList<PhotoInfo> getSelectedPhotoList() {
        return resultList;
    }

    public ArrayList<ArrayList<PhotoInfo>> getDataSource() {
        return photoList;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView addPhotoListItemDayText;
        public TextView addPhotoListItemYearMonthText;
        public RelativeLayout addPhotoListLeft;
        public ImageView addPhotoListOKImageView;
        public ImageView addPhotoListOKBgImageView;
        public GridView addPhotoListItemGridView;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;

        final ArrayList<PhotoInfo> sortList = photoList.get(position);

        // Each inner list needs at least one photo, since the heading reads element 0 and an empty
        // list makes get(0) throw.
        final PhotoInfo photoInfo = sortList.get(0);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_photo_list_item, null);
            holder = new ViewHolder();
            holder.addPhotoListItemDayText = (TextView) view.findViewById(R.id.addPhotoListItemDayText);
            holder.addPhotoListItemYearMonthText = (TextView) view.findViewById(R.id.addPhotoListItemYearMonthText);
            holder.addPhotoListOKImageView = (ImageView) view.findViewById(R.id.addPhotoListOKImageView);
            holder.addPhotoListOKBgImageView = (ImageView) view.findViewById(R.id.addPhotoListOKBgImageView);
            holder.addPhotoListItemGridView = (GridView) view.findViewById(R.id.addPhotoListItemGridView);
            holder.addPhotoListLeft = (RelativeLayout) view.findViewById(R.id.addPhotoListLeft);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Multiplying by the long literal 1000L does the arithmetic in long, turning the seconds
        // value into milliseconds without int overflow.
        holder.addPhotoListItemDayText.setText(StringUtils.convertSecondsToDDString(photoInfo.getTime() * 1000L));
        holder.addPhotoListItemYearMonthText.setText(StringUtils.convertSecondsToMMYYYYString(photoInfo.getTime() * 1000L));
        // A fresh grid adapter is set on every bind because a recycled row may have shown another
        // day's photos; it reads the shared inner list, so checked flags set earlier are shown.
        holder.addPhotoListItemGridView.setAdapter(new AddPhotoGridAdapter(context, sortList));

        holder.addPhotoListItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                ImageView addPhotoGridItemFlowView = (ImageView) view.findViewById(R.id.addPhotoGridItemFlowView);
                if (addPhotoGridItemFlowView.getVisibility() == View.VISIBLE) {
                    addPhotoGridItemFlowView.setVisibility(View.INVISIBLE);
                    // ArrayList.remove(Object) removes the first element equal to this photo under
                    // PhotoInfo.equals.
                    resultList.remove(sortList.get(position));
                    sortList.get(position).setChecked(false);
                } else {
                    addPhotoGridItemFlowView.setVisibility(View.VISIBLE);
                    resultList.add(sortList.get(position));
                    sortList.get(position).setChecked(true);
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = holder.addPhotoListItemGridView.getLayoutParams();
        // The height leaves room for every cell at three per row, 90dp each: (n + 2) / 3 is n / 3
        // rounded up, so 7 photos give 9 / 3 = 3 rows, or 270dp converted to pixels.
        layoutParams.height = (((sortList.size() + 2) / 3) * DensityUtil.dip2px(context, 90));

        holder.addPhotoListItemGridView.setLayoutParams(layoutParams);

        // 点击左侧区域时全选或全部取消当天的照片
        final ImageView addPhotoListOKImageView = holder.addPhotoListOKImageView;
        final GridView addPhotoListItemGridView = holder.addPhotoListItemGridView;
        View.OnClickListener choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Child view i is paired with sortList.get(i), so the loop covers as many photos
                // as the grid currently has child views.
                int childCount = addPhotoListItemGridView.getChildCount();
                // The row's OK mark, not the cells, decides whether this tap selects all or clears
                // all.
                if (addPhotoListOKImageView.getVisibility() == View.VISIBLE) {
                    addPhotoListOKImageView.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < childCount; i++) {
                        View childAt = addPhotoListItemGridView.getChildAt(i);
                        View flowView = childAt.findViewById(R.id.addPhotoGridItemFlowView);
                        flowView.setVisibility(View.INVISIBLE);

                        resultList.remove(sortList.get(i));
                        sortList.get(i).setChecked(false);
                    }
                } else {
                    addPhotoListOKImageView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < childCount; i++) {
                        View childAt = addPhotoListItemGridView.getChildAt(i);
                        View flowView = childAt.findViewById(R.id.addPhotoGridItemFlowView);
                        flowView.setVisibility(View.VISIBLE);

                        // The contains check keeps a photo that was already picked by a single
                        // cell tap from being added to resultList a second time.
                        if (!resultList.contains(sortList.get(i))) {
                            resultList.add(sortList.get(i));
                        }
                        sortList.get(i).setChecked(true);
                    }
                }
            }
        };

        // The listener is attached again on every bind, so it captures this row's sortList and
        // views rather than those of a row shown earlier.
        holder.addPhotoListLeft.setOnClickListener(choiceListener);

        return view;
    }

}
