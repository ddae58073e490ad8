/*
 * Shows a list of place records, each row with a place name, a photo count, an optional day header
 * and a delete icon. The adapter keeps the list object it is given and reads it on every bind. A
 * tapped delete icon opens a confirmation dialog. On confirm, the record is deleted and its travel
 * updated through RecordDAO on the task manager, then the owning RelatedPhotoActivity's place and
 * photo lists are refreshed through the handler. The activity's static deleteMode flag decides on
 * each bind whether delete icons show.
 */
package com.melmezo.travel.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.RelatedPhotoActivity;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.PlaceRecordEntity;
import com.melmezo.travel.service.net.HttpTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表的地点数据填充适配器
 */
public class RelatePlaceListAdapter extends BaseAdapter
{
    /** 上下文对象 */
    private Context              context;
    /** 列表集合 */
    public ArrayList<PlaceRecordEntity>    list;
    /** 控件管理对象 */
    private static PlaceItemHolder         holder = null;
    /** 时间分类集合 */
    private List<String>         timeList;
    /** 异步管理对象 */
    private HttpTaskManager      manager;
    /** 异步刷新对象 */
    private Handler              mHandler;
    /** 数据取得接口 */
    private RecordDAO            recordDAO;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文对象
     * @param list
     *            列表集合
     * @param mHandler
     *            异步刷新
     * @param manager
     *            异步管理对象
     */
    public RelatePlaceListAdapter(Context context, ArrayList<PlaceRecordEntity> list, Handler mHandler,
            HttpTaskManager manager)
    {
        this.context = context;
        // The caller's ArrayList is kept by reference, so setDataSource clearing and refilling it
        // also changes the caller's list.
        this.list = list;
        this.manager = manager;
        this.mHandler = mHandler;
        timeList = new ArrayList<String>();
        // The DAO is built once here and reused by every delete that getView's dialogs start.
        recordDAO = new RecordDAO(context);
        initListViewItem();
    }

    /**
     * 初始化ListViewItem 收集列表中不重复的日期
     */
    private void initListViewItem()
    {
        // Clearing first lets a repeat call rebuild the day list from scratch.
        timeList.clear();
        for (int i = 0; i < list.size(); i++)
        {
            // Keeps the first-seen order of distinct days, e.g. days A, B, A give timeList [A, B].
            if (!timeList.contains(list.get(i).getDay()))
            {
                timeList.add(list.get(i).getDay());
            }
        }
    }

    /**
     * 设置适配器指定数据
     * 
     * @param dataList
     *            列表集合
     */
    public void setDataSource(ArrayList<PlaceRecordEntity> dataList)
    {
        // Refills the same list object instead of swapping the reference, so the constructor's
        // caller keeps seeing the current data.
        list.clear();
        list.addAll(dataList);
    }

    /** {@inheritDoc} */
    @Override
    public int getCount()
    {
        return list.size();
    }

    /** {@inheritDoc} */
    @Override
    public PlaceRecordEntity getItem(int position)
    {
        return list.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The entity is final so the delete listener created below can capture the row it was
        // bound to.
        final PlaceRecordEntity entity = list.get(position);
        // A recycled row already carries its holder as a tag, so views are looked up only when a
        // row is first inflated.
        if (convertView == null)
        {
            holder = new PlaceItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.placeitem, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.dayText);
            holder.placeTV = (TextView) convertView.findViewById(R.id.placeTV);
            holder.photoNumTV = (TextView) convertView.findViewById(R.id.photoNumTV);
            holder.deleteImageView = (ImageView) convertView.findViewById(R.id.deleteIMG);
            holder.dayLayout = (RelativeLayout) convertView.findViewById(R.id.dayLayout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PlaceItemHolder) convertView.getTag();
        }
        holder.placeTV.setText(entity.getPlaceName());
        holder.photoNumTV.setText(entity.getPhotoNum() + "张");
        // The flag on the entity, not the day value, decides whether this row opens a new day
        // group.
        if (entity.getFlag())
        {
            holder.dayText.setText(entity.getDay());
            holder.dayLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE removes the header's space, so rows without a header collapse.
            holder.dayLayout.setVisibility(View.GONE);
        }
        if (RelatedPhotoActivity.deleteMode)
        {
            holder.deleteImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the icon's space, so the row layout does not shift when delete mode
            // changes.
            holder.deleteImageView.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on every bind because a recycled row would otherwise delete
        // the entity it showed before.
        holder.deleteImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // setCancelable(false) means only the two buttons close the dialog.
                builder.setMessage("确定要删除?").setCancelable(false).setPositiveButton("确定",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Both DAO calls run on the task manager rather than in the click
                                // callback.
                                manager.submit(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            recordDAO.delete(entity);
                                            // The travel is updated after its place record is
                                            // deleted, using the deleted entity's travel id.
                                            recordDAO.updateTravel(entity.getTravelId());
                                            // The refresh is posted to the handler so both list
                                            // refreshes run on that handler's thread, and only
                                            // after both DAO calls returned without an exception.
                                            mHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    ((RelatedPhotoActivity) context).refreshPlaces();
                                                    ((RelatedPhotoActivity) context).refreshPhotos();
                                                }
                                            });
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancelling just closes the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                // The title comes from a string resource and is set after create, on the built
                // dialog.
                alert.setTitle(R.string.dialog_point);
                alert.show();
            }
        });
        return convertView;
    }

    /** 控件存储管理类 */
    private static class PlaceItemHolder
    {
        /** 时间分割线 */
        RelativeLayout dayLayout;
        /** 旅行日期 */
        TextView       dayText;
        /** 地点 */
        TextView       placeTV;
        /** 照片数量 */
        TextView       photoNumTV;
        /** 删除图标 */
        ImageView      deleteImageView;
    }
}
