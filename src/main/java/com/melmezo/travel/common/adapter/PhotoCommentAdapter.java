/*
 * Lists the comments of one photo, with each reply placed under the comment it answers.
 * setDataSource runs getSortList to build that order and then refills the list the adapter holds,
 * so addItem and outside callers share one path. getView binds a row either as a top-level comment
 * with an avatar and an optional photo, or as a reply showing the name it answers. Each row also
 * gets a click dialog to reply, delete one's own comment, or open the author's home. Deletion
 * calls the service on an HttpTaskManager thread and posts the list change or an error toast back
 * through handler.
 */
package com.melmezo.travel.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.PhotoReplyActivity;
import com.melmezo.travel.activity.UserHomeActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.MultiSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoCommentAdapter extends BaseAdapter {
    private ArrayList<CommentEntity> commentList;
    private Context context;
    /**
     * Used both for image loading and to carry the results of background work back; views are only
     * changed inside runnables posted to it.
     */
    private Handler handler;
    private TravelService service = new TravelService();
    protected HttpTaskManager httpManager = HttpTaskManager.getInstance();
    private CommonPreferenceDAO preferenceDAO;

    public PhotoCommentAdapter(Context context,
            ArrayList<CommentEntity> commentList, Handler handler) {
        this.commentList = commentList;
        this.context = context;
        this.handler = handler;
        preferenceDAO = new CommonPreferenceDAO(context);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CommentEntity; entities are reached through
        // getDataSource instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends without sorting or notifying; setDataSource relies on this only after it has sorted.
     */
    public void addItems(ArrayList<CommentEntity> moreList) {
        commentList.addAll(moreList);
    }

    /**
     * The new comment goes to the front and then the whole list is resorted, so a reply added here
     * moves next to its parent, and a reply whose parent is not in the list is dropped. This works
     * even though it passes commentList itself, because getSortList builds a new list before
     * setDataSource clears the old one.
     */
    public void addItem(CommentEntity entity) {
        commentList.add(0, entity);
        setDataSource(commentList);
    }

    public ArrayList<CommentEntity> getDataSource() {
        return commentList;
    }

    /**
     * The caller's list keeps its order (getSortList may still set hfUserName on its entries); a
     * sorted copy replaces the contents of commentList, and notifyDataSetChanged is left to the
     * caller.
     */
    public void setDataSource(ArrayList<CommentEntity> dataList) {
        dataList = getSortList(dataList);
        commentList.clear();
        addItems(dataList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility and listener below is set on each call; skipping
        // one would carry state over from the row's previous comment.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.comment_list_item, null);
        }
        final CommentEntity entity = commentList.get(position);
        ImageLoadView iconImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.commentListItemUserIcon);
        final ImageLoadView imageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.commentListItemImage);
        iconImageLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((Activity) context,
                        UserHomeActivity.class);
                intent.putExtra("userId", entity.getUserId());
                context.startActivity(intent);

            }
        });
        TextView contentTextView = (TextView) convertView
                .findViewById(R.id.commentListItemTextView);
        TextView nameTextView = (TextView) convertView
                .findViewById(R.id.commentListItemNameTextView);
        TextView timeTextView = (TextView) convertView
                .findViewById(R.id.commentListItemTimeTextView);
        TextView replyTextView = (TextView) convertView
                .findViewById(R.id.commentListItemReplyTextView);
        TextView huifuTextView = (TextView) convertView
                .findViewById(R.id.commentListItemHuifuTextView);
        TextView huifuNameTextView = (TextView) convertView
                .findViewById(R.id.commentListItemHuifuNameTextView);
        contentTextView.setText(entity.getContent());
        nameTextView.setText(entity.getUserName());
        // cTime must be a numeric string of seconds; multiplying by 1000 gives milliseconds, so
        // "60" becomes 60000.
        timeTextView.setText(StringUtils.convertSecondsToMMDDHHMMString(Long
                .valueOf(entity.getcTime()) * 1000));
        final RecordDAO recordDAO = new RecordDAO(context);

        // Top-level branch: the replyId counts as zero for StringUtils.isZero, or it equals the
        // comment's own id.
        if (StringUtils.isZero(entity.getReplyId())
                || entity.getReplyId().equals(entity.getId())) {
            iconImageLoadView.setVisibility(View.VISIBLE);
            replyTextView.setVisibility(View.GONE);
            huifuTextView.setVisibility(View.GONE);
            huifuNameTextView.setVisibility(View.GONE);
            iconImageLoadView.setImageUrl(entity.getUserFace(), handler);

            // The photo path is looked up at most once per entity. A local record of type 6
            // supplies its pic; otherwise the entity gets the "no_display_photo" marker, which is
            // non-empty and so stops later calls from querying RecordDAO again.
            if (!StringUtils.isZero(entity.getRecordId())
                    && TextUtils.isEmpty(entity.getPhotoPath())) {
                RecordEntity recordEntity = recordDAO.getOne(null, "id = ?",
                        new String[] { entity.getRecordId() });
                if (recordEntity != null
                        && recordEntity.getRecordType() == 6) {
                    entity.setPhotoPath(recordEntity.getPic());
                } else {
                    entity.setPhotoPath("no_display_photo");
                }
            }
            if (TextUtils.isEmpty(entity.getPhotoPath())
                    || entity.getPhotoPath().equals("no_display_photo")) {
                imageLoadView.setVisibility(View.GONE);
            } else {
                imageLoadView.setVisibility(View.VISIBLE);
                String imageUrl = ImageUtils.converImageUrl(720, 2000, "f",
                        entity.getPhotoPath());
                imageLoadView.setImageUrl(imageUrl, handler);
            }
        } else {
            // Replies keep the avatar's space through INVISIBLE, show no photo, and show the
            // answered name only when hfUserName is set.
            iconImageLoadView.setVisibility(View.INVISIBLE);
            imageLoadView.setVisibility(View.GONE);
            replyTextView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.getHfUserName())) {
                huifuTextView.setVisibility(View.GONE);
                huifuNameTextView.setVisibility(View.GONE);
            } else {
                huifuTextView.setVisibility(View.VISIBLE);
                huifuNameTextView.setVisibility(View.VISIBLE);
                huifuNameTextView.setText(entity.getHfUserName());
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog buttons depend on the author. Reply is always offered; then comes delete
                // when the comment's userId equals the logged-in user id, or otherwise a button
                // that opens that user's home.
                final MultiSelectDialog dialog = new MultiSelectDialog(
                        (Activity) context);
                dialog.setTitle("");

                dialog.addBtn("回复", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(context,
                                PhotoReplyActivity.class);
                        intent.putExtra("photoId", entity.getRecordId());
                        // For a top-level comment the reply targets its own id; for a reply it
                        // reuses that reply's replyId, so answers to a reply join the same thread.
                        intent.putExtra(
                                "replyId",
                                StringUtils.isZero(entity.getReplyId()) ? entity
                                        .getId() : entity.getReplyId());
                        intent.putExtra("hfUserId", entity.getUserId());
                        context.startActivity(intent);
                    }
                });
                if (entity.getUserId().equals(
                        preferenceDAO.getLoginUserId())) {

                    dialog.addBtn("删除", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The delete request runs on an HttpTaskManager thread; each outcome
                            // is posted to handler, so the list and the toasts are only touched
                            // from that handler's thread.
                            httpManager.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        service.invokeDelPhotoComment(
                                                preferenceDAO.getSessionId(),
                                                entity.getId());
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Removes the deleted comment itself, wherever
                                                // it now sits in the list. Replies under it stay,
                                                // as they do on the server.
                                                commentList.remove(entity);
                                                notifyDataSetChanged();
                                            }

                                        });
                                    } catch (ServiceException e) {
                                        // ServiceException gets its own retry toast; any other
                                        // exception is reported with the network_bad string.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                ToastUtil.show(context, "删除失败，请重试");
                                            }

                                        });
                                    } catch (Exception e) {
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                ToastUtil.show(context,
                                                        R.string.network_bad);
                                            }

                                        });
                                    }
                                }
                            });
                        }
                    });
                }else{
                    dialog.addBtn("查看TA", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent((Activity)context,UserHomeActivity.class);
                            intent.putExtra("userId", entity.getUserId());
                            context.startActivity(intent);            
                        }
                    });
                }
                dialog.show();
            }
        });
        return convertView;
    }

    // Places each reply right after the comment it answers; replies whose parent is missing are dropped
    private ArrayList<CommentEntity> getSortList(
            ArrayList<CommentEntity> commentList) {
        // Maps the userId to the userName of every comment already placed, and is used to fill
        // hfUserName on replies placed after them.
        ArrayList<CommentEntity> sortList = new ArrayList<CommentEntity>();
        Map<String, String> userMap = new HashMap<String, String>();
        // Walks from the last element to the first, so a reply is kept only when its parent sits
        // at a higher index. For example, input [r2, r1, A], with A top-level and both replies
        // naming A, gives [A], then [A, r1], then [A, r1, r2]. Input [A, r1] drops r1, because
        // sortList is still empty when r1 is read.
        for (int i = commentList.size() - 1; i >= 0; i--) {
            CommentEntity entity = commentList.get(i);
            String replyId = entity.getReplyId();
            if (TextUtils.isEmpty(replyId) || replyId.equals("0")
                    || replyId.equals(entity.getId())) {
                // Inserting each top-level comment at the front keeps these comments in their
                // input order.
                sortList.add(0, entity);
                userMap.put(entity.getUserId(), entity.getUserName());
            } else {
                int pos = -1;
                // pos ends at the last match, which is either the parent or a reply already
                // carrying the same replyId, so the new reply goes after the existing thread.
                for (int j = 0; j < sortList.size(); j++) {
                    if (entity.getReplyId().equals(sortList.get(j).getId())
                            || entity.getReplyId().equals(
                                    sortList.get(j).getReplyId())) {
                        pos = j;
                    }
                }
                if (-1 != pos) {
                    // hfUserName is replaced only when the hfUserId's comment has already been
                    // placed; otherwise any existing value stays.
                    if (userMap.containsKey(entity.getHfUserId())) {
                        entity.setHfUserName(userMap.get(entity.getHfUserId()));
                    }
                    sortList.add(pos + 1, entity);
                    userMap.put(entity.getUserId(), entity.getUserName());
                }
            }
        }
        return sortList;
    }
}
