/*
 * Shows a track list sorted newest first by the track's bTime. The first track in each group
 * sharing one convertSecondsToYYYYString value gets a flag that makes its row show the time
 * header. Every row shows the track's address, title, a date, and the first photo of its photo
 * list. When isSelf is set, tapping a row's photo records that row's track id and position and
 * starts a gallery pick. The activity then passes the result to getGalleryResult. That method
 * uploads the picked image through TravelService on the task manager, stores the returned photo in
 * pEntity, and posts notifyDataSetChanged. getView shows pEntity on the row at changePos when that
 * track has no photo list.
 */
package com.melmezo.travel.common.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.BaseActivity;
import com.melmezo.travel.activity.TrackZoneHomeAcitivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.PhotoInfo;
import com.melmezo.travel.utils.PhotoObtainManger;
import com.melmezo.travel.utils.StringUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 足迹列表数据填充适配器
 * 
 * @category TrackListAdapter
 */
public class TrackListAdapter extends BaseAdapter
{
    /** 上下文对象 */
    private BaseActivity                   context;
    /** 足迹集合列表 */
    public ArrayList<TrackEntity>          list;
    /** 控件管理对象 */
    private static TrackItemHolder         holder = null;
    /** 当前日期集合 */
    private List<String>                   timeList;
    /** 异步匹配管理对象 */
    private HttpTaskManager                manager;
    /** 异步刷新对象 */
    private Handler                        mHandler;
    /** 足迹照片信息实体 */
    public TrackPhotoEntity                pEntity = null;
    /** 足迹相册集合 */
    public ArrayList<TrackPhotoEntity> photoArrayList = null;
    /** 是否是自己 */
    private boolean                        isSelf;
    /** 照片管理对象 */
    public PhotoObtainManger               photoUtil;
    /** 临时足迹Id */
    public String                          tempTrackId;
    /** 改变位置 */
    public int                             changePos;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param list
     *            足迹集合
     * @param mHandler
     *            异步刷新对象
     * @param manager
     *            异步管理对象
     * @param isSelf
     *            是否是自己
     */
    public TrackListAdapter(BaseActivity context, ArrayList<TrackEntity> list, Handler mHandler,
            HttpTaskManager manager, boolean isSelf)
    {
        this.context = context;
        // The list is kept by reference; initListViewItem sorts it in place, so the caller's list
        // is reordered too.
        this.list = list;
        this.mHandler = mHandler;
        this.manager = manager;
        timeList = new ArrayList<String>();
        this.isSelf = isSelf;
        // Starts empty; getGalleryResult appends each uploaded photo here.
        photoArrayList = new ArrayList<TrackPhotoEntity>();
        initListViewItem();
    }

    /**
     * 返回上下文对象
     * 
     * @return BaseActivity 上下文对象
     */
    public BaseActivity getContext()
    {
        return context;
    }

    /**
     * 设置上下文对象
     * 
     * @param context
     *            上下文对象
     */
    public void setContext(BaseActivity context)
    {
        // getView uses this context for inflating rows, building PhotoObtainManger and starting
        // the gallery pick, so a new context changes where later pick results return.
        this.context = context;
    }

    /**
     * 清空列表集合
     */
    public void clearAll()
    {
        list.clear();
    }

    /**
     * 重置数据
     * 
     * @param list
     *            足迹集合
     */
    public void resetData(ArrayList<TrackEntity> list)
    {
        if (this.list.size() > 0)
        {
            this.list.clear();
        }
        this.list.addAll(list);
        // Sorting and then re-flagging keeps the header flags consistent with the new order.
        Collections.sort(this.list, new TrackEntityCompator());
        initListViewItem();
    }

    /**
     * 添加数据
     * 
     * @param t
     *            足迹实体
     */
    public void add(TrackEntity t)
    {
        // The new item is appended; initListViewItem sorts the list again and then computes the
        // flags.
        list.add(t);
        initListViewItem();
    }

    /**
     * 返回足迹集合
     * 
     * @return ArrayList<TrackEntity> 足迹集合
     */
    public ArrayList<TrackEntity> getList()
    {
        return list;
    }

    /**
     * 设置足迹集合
     * 
     * @param list
     *            足迹集合
     */
    public void setList(ArrayList<TrackEntity> list)
    {
        if (this.list.size() > 0)
        {
            this.list.clear();
        }
        this.list.addAll(list);
        // Same steps as resetData: the list is replaced, sorted newest first and re-flagged.
        Collections.sort(this.list, new TrackEntityCompator());
        initListViewItem();
    }

    /**
     * 初始化ListViewItem 将相同时间的列表项合并显示
     */
    private void initListViewItem()
    {
        timeList.clear();
        // Sorting before flagging makes the flags follow the newest-first order.
        Collections.sort(list, new TrackEntityCompator());
        for (int i = 0; i < list.size(); i++)
        {
            // bTime holds seconds as a string; multiplying by 1000 gives milliseconds. A
            // non-numeric bTime throws NumberFormatException here.
            String btime = StringUtils.convertSecondsToYYYYString(Long.valueOf(list.get(i).getbTime()) * 1000);
            // Only the first track for each time string is flagged, e.g. sorted tracks whose
            // strings are X, X, Y get flags true, false, true.
            if (!timeList.contains(btime))
            {
                timeList.add(btime);
                list.get(i).setFlag(true);
            }
            else
            {
                list.get(i).setFlag(false);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getCount()
    {
        return list.size();
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(int arg0)
    {
        return list.get(arg0);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position)
    {
        // The position serves as the row id.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.track_list_item, null);
            holder = new TrackItemHolder();
            holder.track_time_text = (TextView) convertView.findViewById(R.id.track_time_text);
            holder.track_time_node = (ImageView) convertView.findViewById(R.id.track_time_node);
            holder.track_node_photo = (ImageLoadView) convertView.findViewById(R.id.track_node_photo);
            holder.track_head_time = (TextView) convertView.findViewById(R.id.track_head_time);
            holder.track_head_title = (TextView) convertView.findViewById(R.id.track_head_title);
            holder.track_snippet = (TextView) convertView.findViewById(R.id.track_snippet);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TrackItemHolder) convertView.getTag();
        }
        final TrackEntity entity = list.get(position);
        if (entity.getFlag())
        {
            holder.track_time_text.setText(StringUtils.convertSecondsToYYYYString(Long.parseLong(entity.getbTime()) * 1000));
            holder.track_time_text.setVisibility(View.VISIBLE);
            holder.track_time_node.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the time column's width, so rows with and without a
            // header stay aligned.
            holder.track_time_text.setVisibility(View.INVISIBLE);
            holder.track_time_node.setVisibility(View.INVISIBLE);
        }
        // Unlike the header, the per-row date is set on every row.
        holder.track_head_time.setText(StringUtils.convertSecondsToMMDDString(Long.parseLong(entity.getbTime()) * 1000));
        holder.track_head_title.setText(entity.getAddress());
        holder.track_snippet.setText(entity.getTitle());
        ArrayList<TrackPhotoEntity> photos = list.get(position).getPhotoList();
        // With a photo list, the first photo is shown at a 200 by 200 size with mode "c"; an empty
        // list clears the image.
        if (photos != null)
        {
            if (photos.size() > 0)
            {
                TrackPhotoEntity photo = photos.get(0);
                String photoUrl = photo.getPic();
                holder.track_node_photo.setImageUrl(ImageUtils.converImageUrl(200, 200, "c", photoUrl), mHandler);
            }
            else
            {
                holder.track_node_photo.setImageDrawable(null);
            }
        }
        else if (photos == null && pEntity != null && position == changePos)
        {
            String photoUrl = pEntity.getPic();
            holder.track_node_photo.setImageUrl(ImageUtils.converImageUrl(200, 200, "c", photoUrl), mHandler);
        }
        else
        {
            // Clearing the image stops a recycled row from showing the previous track's photo.
            holder.track_node_photo.setImageDrawable(null);
        }
        if (isSelf)
        {
            // photoUtil is replaced on every bind, so it refers to the image view of the row bound
            // last.
            photoUtil = new PhotoObtainManger(context, context.mHandler, holder.track_node_photo);
            holder.track_node_photo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // tempTrackId and changePos are shared with getGalleryResult and getView, so
                    // they must be set before the pick starts; a later tap overwrites them.
                    tempTrackId = entity.getId();
                    changePos = position;
                    // The tapped view is stored in the static field view.
                    view = v;
                    // The request code must match the code the activity checks before it forwards
                    // the result to getGalleryResult.
                    context.startActivityForResult(intent, TrackZoneHomeAcitivity.PICK_PHOTO_GLLARY);
                }
            });
        }
        return convertView;
    }

    /**
     * 判断SDCard是否存在
     * 
     * @return true存在，false不存在
     */
    private boolean ExistSDCard()
    {
        // A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY, so this returns false for it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
            return false;
    }

    /** 视图存储对象 */
    private static View view;

    /**
     * 转换相册选取的图片
     * 
     * @param requestCode
     *            申请码
     * @param resultCode
     *            响应码
     * @param data
     *            返回数据
     * @throws FileNotFoundException
     *             文件没有找到异常
     */
    public void getGalleryResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException
    {
        // A null intent or a null URI, e.g. when the pick returns no data, makes this return
        // without starting an upload; the request and result codes are not checked here.
        if (data != null)
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                final TravelService service = new TravelService();
                // The DAO supplies the session id sent with the upload.
                final CommonPreferenceDAO dao = new CommonPreferenceDAO(context);
                System.out.println("图片路径" + uri.getPath());
                final PhotoInfo photoInfo = new PhotoInfo(context, uri.toString(), true);
                manager.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The upload uses the track id recorded at the tap, with latitude,
                            // longitude and time taken from PhotoInfo and sent as decimal strings.
                            TrackPhotoEntity changeEntity = service.invokeAddTrackPhoto(dao.getSessionId(), tempTrackId,
                                    photoInfo.getPath(), Double.toString(photoInfo.getLat()),
                                    Double.toString(photoInfo.getLng()), Long.toString(photoInfo.getTime()));
                            // pEntity and photoArrayList change only when the upload returns; on
                            // an exception both keep their old values.
                            pEntity = changeEntity;
                            photoArrayList.add(changeEntity);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // The post sits outside the try, so the list redraws after both a
                        // successful and a failed upload.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // This runs on the handler's thread, so getView then reads the new
                                // pEntity and changePos.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

    /** 足迹集合排序类 */
    private static class TrackEntityCompator implements Comparator<TrackEntity>
    {
        @Override
        public int compare(TrackEntity track1, TrackEntity track2)
        {
            long time1 = Long.parseLong(track1.getbTime());
            long time2 = Long.parseLong(track2.getbTime());
            // Explicit comparisons avoid casting a long difference to int, which could overflow. A
            // larger time sorts first, e.g. 200 against 100 gives -1.
            return (time1 > time2 ? -1 : (time1 == time2 ? 0 : 1));
        }
    }

    /** 控件管理类 */
    static class TrackItemHolder
    {
        /** 足迹时间文本 */
        TextView        track_time_text;
        /** 足迹时间图标 */
        ImageView       track_time_node;
        /** 足迹信息头照片 */
        ImageLoadView   track_node_photo;
        /** 足迹信息头时间 */
        TextView        track_head_time;
        /** 足迹信息头标题 */
        TextView        track_head_title;
        /** 足迹内容摘要 */
        TextView        track_snippet;
    }
}
