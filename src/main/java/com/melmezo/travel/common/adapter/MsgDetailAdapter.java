/*
 * Shows a conversation as chat rows, with the logged-in user's own messages on one side and
 * everyone else's on the other. The constructor loads the login user id from CommonPreferenceDAO
 * once, and that user's face from UserDAO. getView compares each MsgEntity's sender with that id
 * to pick the side. For voice messages it also wires a play button to the shared VoicePlayer
 * instance. The message list is the caller's own object and is changed in place by addItems and
 * setDataSource.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.voice.VoicePlayer;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.utils.FaceManager;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.VoiceButton;

import java.util.ArrayList;

public class MsgDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MsgEntity> msgList;
    private Handler handler;

    /**
     * Cached at construction, so a later login change is not seen by this adapter.
     */
    private String mUserId;
    /**
     * Stays null when UserDAO returns no row for the id, and that null is then passed as the own
     * avatar URL.
     */
    private String mUserFace;

    /**
     * Private so the adapter can only be built through the public constructor, which loads the
     * user fields.
     */
    private MsgDetailAdapter() {
    }

    public MsgDetailAdapter(Context c, final ArrayList<MsgEntity> dataList, Handler mHandler) {
        msgList = dataList;
        context = c;
        handler = mHandler;
        CommonPreferenceDAO commonPreferenceDAO = new CommonPreferenceDAO(context);
        mUserId = commonPreferenceDAO.getLoginUserId();

        UserDAO userDAO = new UserDAO(context);
        // Selects users whose id equals the login id; only the first match is used.
        ArrayList<UserEntity> userList = userDAO.query(null, "id = ?", new String[] {
            mUserId
        }, null);

        if (userList.size() > 0) {
            mUserFace = userList.get(0).getFace();
        }
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    public void addItems(ArrayList<MsgEntity> dataList) {
        msgList.addAll(dataList);
    }

    /**
     * Clears and then appends; passing the list this adapter already holds would leave it empty.
     */
    public void setDataSource(ArrayList<MsgEntity> dataList) {
        msgList.clear();
        addItems(dataList);
    }

    public ArrayList<MsgEntity> getDataSource() {
        return msgList;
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
        final MsgEntity entity = msgList.get(position);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Because the row is inflated fresh on each call, every row starts from the layout's
        // default visibility, which the branches below then override.
        convertView = mInflater.inflate(R.layout.msg_detail_view_list_item, null);
        ImageLoadView userIconImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.userIconImageLoadView);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
        // 自己的头像和内容
        ImageLoadView ownIconImageLoadView = (ImageLoadView) convertView
                .findViewById(R.id.ownIconImageLoadView);
        TextView owncontentTextView = (TextView) convertView.findViewById(R.id.owncontentTextView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        final VoiceButton voiceButton = (VoiceButton) convertView.findViewById(R.id.voiceIMG);
        // fromUserId must be non-null, since equals is called on it. A match routes the content to
        // the own-side views and hides the other side.
        if (entity.getFromUserId().equals(mUserId)) {
            ownIconImageLoadView.setImageUrl(mUserFace, handler);
            owncontentTextView.setText(entity.getContent());
            ownIconImageLoadView.setVisibility(View.VISIBLE);
            owncontentTextView.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the hidden side's space in the layout.
            userIconImageLoadView.setVisibility(View.INVISIBLE);
            contentTextView.setVisibility(View.INVISIBLE);

            // FaceManager is applied after setText, to the same text view that now holds the
            // message.
            FaceManager mFaceManger = FaceManager.getInstance(context);
            mFaceManger.setEmotionParten(owncontentTextView);
        } else {
            // Other users' rows take the avatar URL from the message itself rather than from the
            // cached mUserFace.
            userIconImageLoadView.setImageUrl(entity.getUserFace(), handler);
            contentTextView.setText(entity.getContent());
            userIconImageLoadView.setVisibility(View.VISIBLE);
            contentTextView.setVisibility(View.VISIBLE);
            ownIconImageLoadView.setVisibility(View.INVISIBLE);
            owncontentTextView.setVisibility(View.INVISIBLE);
            FaceManager mFaceManger = FaceManager.getInstance(context);
            mFaceManger.setEmotionParten(contentTextView);
        }

        // The button is shown and wired only when the voice field is non-empty; otherwise it keeps
        // the layout's own visibility.
        if (!TextUtils.isEmpty(entity.getVoice())) {
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setClickable(true);
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callbacks swap the button icon and run its animation for the reported
                    // duration. onTimeChange is left empty, so playback progress is not displayed.
                    VoicePlayer.getInstance().play(entity.getVoice(), new VoicePlayer.VoicePlayCallback() {
                        @Override
                        public void onTimeChange(long sec) {
                        }

                        @Override
                        public void onVoiceStopCallback() {
                            voiceButton.setImageResource(R.drawable.yuyin);
                            voiceButton.stopPlayAnimation();
                        }

                        @Override
                        public void onVoiceStartCallback(long duration) {
                            voiceButton.setImageResource(R.drawable.voice_pause);
                            voiceButton.startPlayAnimation(duration);
                        }
                    });
                }
            });
        }
        // Any failure while converting cTime, such as a non-numeric or null string, leaves the
        // time blank instead of breaking the row.
        try {
            timeTextView.setText(StringUtils.convertSecondsToYYMMDDStringhhmm(Long.valueOf(entity
                    .getcTime()) * 1000));
        } catch (Exception e) {
            timeTextView.setText("");
        }

        return convertView;
    }

}
