/*
 * Builds the pages of a ViewPager that shows one photo per page, each with a header of comment and
 * zan counts, a grid of zan users and a comment list. instantiateItem inflates a page, wires up a
 * PhotoPagerViewHolder, fills it from the local PhotoEntity through updateContent, then submits a
 * fetch to HttpTaskManager. That fetch writes the remote zaned flag, comment list and zan list
 * back into the same entity held in photoList. It then posts to mHandler, which runs updateContent
 * again and may switch the shared bottom zan image. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.PhotoCommentActivity;
import com.melmezo.travel.activity.UserHomeActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class PhotoBrowserPageAdapter extends PagerAdapter {
    private ArrayList<PhotoEntity> photoList;
    private Context context;
    private Handler mHandler;
    /**
     * A single image outside the pager, shared by all pages; only the page at
     * PhotoCommentActivity.index changes it, once its fetch returns.
     */
    private ImageView zanBottomImageView;
    private TravelService service;
    private CommonPreferenceDAO preferenceDAO;
    /**
     * When this is 1, pages also show the author face, the name, date and place line, and the
     * photo info; any other value leaves those views as inflated.
     */
    private int type;
    private HttpTaskManager httpManager = HttpTaskManager.getInstance();
    public PhotoBrowserPageAdapter(Context context,
            ArrayList<PhotoEntity> photoList, Handler mHandler,
            ImageView zanBottomImageView,int type) {
        super();
        this.context = context;
        this.photoList = photoList;
        this.mHandler = mHandler;
        this.zanBottomImageView = zanBottomImageView;
        this.type = type;
        service = new TravelService();
        preferenceDAO = new CommonPreferenceDAO(context);
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    /**
     * Copies the given photos into the list the adapter already holds instead of swapping
     * references. It does not notify, so callers call notifyDataSetChanged afterwards.
     */
    public void setDataSource(ArrayList<PhotoEntity> photoList) {
        this.photoList.clear();
        this.photoList.addAll(photoList);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // entity is the instance stored in photoList, so the fetch below updates the list itself,
        // and a page rebuilt later starts from the fetched data.
        final PhotoEntity entity = photoList.get(position);
        final String photoId = entity.getId();
        View viewItem = LayoutInflater.from(context).inflate(
                R.layout.photo_browser_pager, null);
        final PhotoPagerViewHolder holder = new PhotoPagerViewHolder();
        holder.commentListView = (ListView) viewItem
                .findViewById(R.id.commentListView);
        holder.headerView = LayoutInflater.from(context).inflate(
                R.layout.photo_comment_header, null);
        // The header scrolls with the comments as the list's first row; passing false keeps that
        // row from being selectable.
        holder.commentListView.addHeaderView(holder.headerView, null, false);
        holder.commentCountTextView = (TextView) holder.headerView
                .findViewById(R.id.commentCountTextView);
        holder.zanCountTextView = (TextView) holder.headerView
                .findViewById(R.id.zanCountTextView);
        holder.zanGridCountTextView = (TextView) holder.headerView
                .findViewById(R.id.zanGridCountTextView);
        holder.zanUserGridView = (GridView) holder.headerView
                .findViewById(R.id.zanUserGridView);
        holder.commentListCountTextView = (TextView) holder.headerView
                .findViewById(R.id.commentListCountTextView);

        holder.commentLinear = (LinearLayout) holder.headerView
                .findViewById(R.id.commentLinear);
        holder.zanLinear = (LinearLayout) holder.headerView
                .findViewById(R.id.zanLinear);
        holder.shareLinear = (LinearLayout) holder.headerView
                .findViewById(R.id.shareLinear);
        holder.zanCountImageButton = (ImageButton) holder.headerView
                .findViewById(R.id.zanCountImageButton);
        holder.loadView = (ImageLoadView) viewItem
                .findViewById(R.id.commentImageLoadView);
        holder.authorLoadView = (ImageLoadView) viewItem
                .findViewById(R.id.authorImageLoadView);
        holder.authInfoView = (RelativeLayout) viewItem
                .findViewById(R.id.authorInfoView);
        holder.authTextView = (TextView) viewItem
                .findViewById(R.id.authorTextView);
        holder.photoInfoTextView = (TextView) viewItem
                .findViewById(R.id.photoInfoTextView);

        holder.zanAdapter = new ZansUserGridAdapter(context,
                new ArrayList<ZansUserEntity>(), mHandler);
        holder.zanUserGridView.setAdapter(holder.zanAdapter);
        // Here position is the grid cell, used to pick the zan user from the grid adapter's
        // current data and open that user's home.
        holder.zanUserGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v,
                            int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId",holder.zanAdapter.getDataSource().get(position)	.getId());
                        Intent intent = new Intent(context,UserHomeActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

        // Both child adapters start empty; updateContent fills them from the entity.
        holder.commentAdapter = new PhotoCommentAdapter(context,
                new ArrayList<>(), mHandler);
        holder.commentListView.setAdapter(holder.commentAdapter);
        holder.loadView.setVisibility(View.VISIBLE);
        String imageUrl = ImageUtils.converImageUrl(entity.getImagePath(), "b");
        holder.loadView.setImageUrl(imageUrl, mHandler);

        if (type == 1){
            holder.authorLoadView.setImageUrl(entity.getUserFace(), mHandler);
            // cTime is in seconds and is multiplied by 1000 for the formatter, so "1500000000"
            // becomes 1500000000000 ms. A non-numeric cTime throws NumberFormatException, and the
            // author text is then left as inflated.
            try {
                holder.authTextView.setText(entity.getUserName() + " "
                        +  StringUtils.convertSecondsToYYMMDDString(Long
                                .valueOf(entity.getcTime()) * 1000)+" 摄于 "+entity.getPlaceName());
            } catch (NumberFormatException e) {

            }
            holder.authInfoView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.getInfo())) {
                holder.photoInfoTextView.setVisibility(View.GONE);
            } else {
                holder.photoInfoTextView.setText(entity.getInfo());
                holder.photoInfoTextView.setVisibility(View.VISIBLE);
            }
        }
        
        L.e("instantiateItem", entity.getId());
        // The first fill uses whatever comments and zans the entity already carries, so the page
        // is not blank while the fetch runs.
        updateContent(holder, entity);
        // Runs on an HttpTaskManager thread and touches no views there; results reach the UI only
        // through mHandler.post.
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                ArrayList<PhotoEntity> photoList = service.invokePhoto(
                        preferenceDAO.getSessionId(), photoId);
                // A null or empty result leaves the page as first filled; only the first returned
                // entity is used.
                if (photoList != null && photoList.size() != 0) {
                    L.e("invokePhoto", entity.getId());
                    PhotoEntity remoteEntity = photoList.get(0);
                    entity.setZaned(remoteEntity.getZaned());
                    entity.setCommentList(remoteEntity.getCommentList());
                    entity.setZanList(remoteEntity.getZanList());
                    // View updates are posted to mHandler so they run on the handler's thread
                    // rather than on the fetch thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateContent(holder, entity);
                            // The bottom image reflects only the page at
                            // PhotoCommentActivity.index: a zaned value of 0 picks zan5, and any
                            // other value picks zan6.
                            if (position == PhotoCommentActivity.index){
                                if (entity.getZaned() == 0) {
                                    zanBottomImageView
                                            .setImageResource(R.drawable.zan5);
                                } else {
                                    zanBottomImageView
                                            .setImageResource(R.drawable.zan6);
                                }
                            }
                        }
                    });
                }
            }
        });
        // The tag records the page position on the view; the pager itself matches pages to objects
        // by identity in isViewFromObject.
        viewItem.setTag(position);
        ((ViewPager) container).addView(viewItem);
        return viewItem;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    
    /**
     * POSITION_NONE marks every existing page as stale. notifyDataSetChanged, for example after
     * setDataSource, therefore destroys and re-instantiates all pages, and each new page fetches
     * again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    };

    /**
     * Rebinds the counts and lists from the entity; it runs once when the page is built and again
     * after the remote fetch. The comment adapter reorders replies and may drop some, so the
     * counts shown are those of its sorted list, not of entity.getCommentList().
     */
    private void updateContent(PhotoPagerViewHolder holder, PhotoEntity entity) {
        holder.commentAdapter.setDataSource(entity.getCommentList());
        holder.commentAdapter.notifyDataSetChanged();
        // With no comments, the list-count label is hidden and the header count reads "0"; the
        // list view's own visibility is not changed in this branch.
        if (holder.commentAdapter.getCount() == 0) {
            holder.commentListCountTextView.setVisibility(View.GONE);
            holder.commentCountTextView.setText("0");
        } else {
            holder.commentListCountTextView.setVisibility(View.VISIBLE);
            holder.commentListView.setVisibility(View.VISIBLE);
            holder.commentListCountTextView.setText("评论过  "
                    + holder.commentAdapter.getCount());
            holder.commentCountTextView.setText(" "
                    + holder.commentAdapter.getCount());
        }

        holder.zanAdapter.setDataSource(entity.getZanList());
        holder.zanAdapter.notifyDataSetChanged();
        // With no zan users, both the label and the grid are hidden, and zanCountTextView keeps
        // whatever text it had before.
        if (holder.zanAdapter.getCount() == 0) {
            holder.zanGridCountTextView.setVisibility(View.GONE);
            holder.zanUserGridView.setVisibility(View.GONE);
        } else {
            holder.zanGridCountTextView.setVisibility(View.VISIBLE);
            holder.zanUserGridView.setVisibility(View.VISIBLE);
            holder.zanCountTextView
                    .setText(" " + holder.zanAdapter.getCount());
            holder.zanGridCountTextView.setText("称赞过  "
                    + holder.zanAdapter.getCount());
            // The grid height is set by hand at 40 dp per row, with rows as the ceiling of the
            // count over 8 columns. For example, 9 users give (9 + 7) / 8 = 2 rows and a height of
            // dip2px(40) × 2.
            int numColumns = 8;
            int rowNum = (holder.zanAdapter.getCount() + numColumns - 1)
                    / numColumns;
            ViewGroup.LayoutParams params = holder.zanUserGridView
                    .getLayoutParams();
            params.height = DensityUtil
                    .dip2px(context, 40) * rowNum;
            holder.zanUserGridView.setLayoutParams(params);
        }
    }
    
    /**
     * Holds the views of one page so the background callback can reach them; instantiateItem
     * creates a new holder for each page and never reuses one.
     */
    public static class PhotoPagerViewHolder {
        View headerView;
        ListView commentListView;
        GridView zanUserGridView;
        LinearLayout commentLinear;
        LinearLayout zanLinear;
        LinearLayout shareLinear;
        EditText commentEdit;
        TextView commentCountTextView;
        TextView zanCountTextView;
        TextView zanGridCountTextView;
        TextView commentListCountTextView;
        ImageButton zanCountImageButton;
        PhotoCommentAdapter commentAdapter;
        ZansUserGridAdapter zanAdapter;
        ImageLoadView loadView;
        ImageLoadView authorLoadView;
        RelativeLayout authInfoView;
        TextView authTextView;
        TextView photoInfoTextView;
    }
}
