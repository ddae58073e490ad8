/*
 * Shows another user's profile page: a header with counts, name, avatar and follow state, and
 * below it a list of that user's travels. Cached data is drawn from the local database first, then
 * two background requests fetch the profile and the first page of travels, store them and post the
 * results back to the UI thread through mHandler. userEntity is shared between those workers and
 * the click handlers, which return early while it is still null. initView must run before any
 * refresh because the refresh writes into the header widgets it looks up.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.UserHomeBonceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.image.SingleImageLoader;

import java.util.ArrayList;

public class UserHomeActivity extends BaseActivity {

    private TextView zujiTextView;

    private TextView zhaopianTextView;

    private TextView fansTextView;
    
    private TextView travelCountTextView;

    private ListView userHomeTravelListView;

    private ImageView userHomeIconImageLoadView;

    private TextView userNameTextView;

    private ScrollView userHomeScrollView;

    /**
     * Comes from the "userId" intent extra and is replaced in onNewIntent; every query, request
     * and forwarded intent uses it.
     */
    private String userId;

    private UserHomeBonceListAdapter adapter;

    private TextView followTextView;

    private TravelDAO travelDAO;

    private UserDAO userDAO;

    private TravelService service;

    /**
     * Last known profile, from the database or the network; null until one of them returns a row.
     */
    private UserEntity userEntity;
    
    CommonPreferenceDAO preferenceDAO;

    /**
     * Inflated once and added as the list header, so all header widgets are looked up inside it
     * rather than in the activity layout.
     */
    private View headerView;

    private static float scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_home);
        scale = getResources().getDisplayMetrics().density;

        travelDAO = new TravelDAO(this);
        userDAO = new UserDAO(this);

        // The value is printed to standard output before use.
        userId = getIntent().getStringExtra("userId");
        System.out.println("userId" + userId);
        service = new TravelService();
        preferenceDAO = new CommonPreferenceDAO(this);
        
        // The views come first, then cached data is drawn at once, then the two network fetches
        // run; each fetch posts its own UI update when it completes.
        initView();
        refreshFromDb();
        initUserInfo();
        initUserTravels();
    }

    /**
     * Loads the cached profile row for userId and copies it into the header; if no row exists, the
     * views keep what they already show. Called from onCreate, onNewIntent and after each profile
     * download.
     */
    private void refreshFromDb() {

        if (TextUtils.isEmpty(userId)) {
            finish();
        }
        userEntity = userDAO.getOne(null, "id = ?", new String[] { userId });
        if (userEntity != null) {
            SingleImageLoader.getInstance().setHeadImage(userHomeIconImageLoadView, userEntity.getFace());
            userNameTextView.setText(userEntity.getName());
            // Concatenating with "" turns each count into a String, so setText shows it as text.
            zujiTextView.setText(userEntity.getTrackCount() + "");
            zhaopianTextView.setText(userEntity.getPhotoCount() + "");
            fansTextView.setText(userEntity.getFanCount() + "");
            travelCountTextView.setText(userEntity.getTravelCount() + "");
            // Only a sex value of "1" swaps in the female icon; any other value leaves the icon
            // set by the layout.
            if ("1".equals(userEntity.getSex())) {
                ((ImageView) headerView.findViewById(R.id.sex)).setImageResource(R.drawable.female);
            }
            // The label follows the cached follow flag, and followListener reads the same flag to
            // decide whether to follow or unfollow.
            if (userEntity.isFollow()) {
                followTextView.setText("取消关注");
            } else {
                followTextView.setText("关注");
            }
        }

    }

    private void initView() {
        userHomeTravelListView = (ListView) findViewById(R.id.userHomeTravelListView);
        headerView = LayoutInflater.from(this).inflate(R.layout.mine_header, null);
        // Passing false makes the header unselectable; it still takes list position 0, so every
        // travel row's position is one higher than its index in the adapter.
        userHomeTravelListView.addHeaderView(headerView, null, false);

        zujiTextView = (TextView) headerView.findViewById(R.id.trackCount);
        zhaopianTextView = (TextView) headerView.findViewById(R.id.photoCount);
        fansTextView = (TextView) headerView.findViewById(R.id.fansCount);

        userNameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
        travelCountTextView = (TextView) headerView.findViewById(R.id.travelCountTextView);
        userHomeIconImageLoadView = (ImageView) headerView.findViewById(R.id.faceImageLoadView);
        ImageView coverImageLoadView = (ImageView) headerView.findViewById(R.id.coverImageLoadView);
        
        // Math.random() is below 1, so the product is below 2.99 and the cast gives 0, 1 or 2; for
        // example 0.5 gives 1.495, which becomes 1 and selects headbg2.
        int pos = (int)(Math.random()*2.99);
        switch (pos) {
            case 0:
                coverImageLoadView.setImageResource(R.drawable.headbg1);
                break;
            case 1: 
                coverImageLoadView.setImageResource(R.drawable.headbg2);
                break;
            case 2:
                coverImageLoadView.setImageResource(R.drawable.headbg3);
                break;
        }

        followTextView = (TextView) headerView.findViewById(R.id.follow);

        findViewById(R.id.user_home_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        headerView.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen; otherwise the message
                // screen opens with the logged-in id, this profile's id and an empty
                // conversationId.
                if(!preferenceDAO.isLogined()) {
                    Intent intent = new Intent(UserHomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Bundle data = new Bundle();
                    data.putString("userId", preferenceDAO.getLoginUserId());
                    data.putString("anOtherUid", userId);
                    data.putString("conversationId", "");
                    Intent intent = new Intent(UserHomeActivity.this, MsgDetailActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });

        // Starts with an empty list; initUserTravels fills it once the travels arrive.
        adapter = new UserHomeBonceListAdapter(this, new ArrayList<TravelEntity>(), mHandler);
        userHomeTravelListView.setAdapter(adapter);

        userHomeTravelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部视图，位置需减一
                if(position > 0) position--;
                // After the header adjustment, position is the index into the adapter's list, e.g.
                // list position 3 reads element 2.
                TravelEntity entity = adapter.getDataSource().get(position);
                Intent intent = new Intent(UserHomeActivity.this, TravelDetailSimpleActivity.class);
                intent.putExtra("travelId", entity.getId());
                startActivity(intent);
            }
        });

        headerView.findViewById(R.id.photoLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.setClass(UserHomeActivity.this, UserPhotoActivity.class);
                startActivity(intent);
            }
        });

        headerView.findViewById(R.id.trackLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent trackIntent = new Intent();
                trackIntent.putExtra("userId", userId);
                // The track screen needs the avatar, so the tap does nothing until a profile has
                // loaded.
                if (userEntity == null) return;
                trackIntent.putExtra("userFace", userEntity.getFace());
                trackIntent.setClass(UserHomeActivity.this, TrackZoneHomeAcitivity.class);
                startActivity(trackIntent);
            }
        });

        headerView.findViewById(R.id.fansLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.putExtra("userId", userId);
                i.setClass(UserHomeActivity.this, PersonalFunsActivity.class);
                startActivity(i);
            }
        });

        followTextView.setOnClickListener(followListener);
    }
    
    /**
     * Sends a follow or unfollow request chosen by userEntity.isFollow(), runs it on httpManager,
     * and applies the result on the UI thread through mHandler. A true result flips both the label
     * and the cached flag; a false result changes nothing and shows no message; an exception shows
     * the network_bad toast.
     */
    private View.OnClickListener followListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(!preferenceDAO.isLogined()) {
                Intent intent = new Intent(UserHomeActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                if (userEntity == null) return;
                // Clicks stay disabled while the request runs so a second tap cannot send a second
                // request; the worker's finally block enables them again on every path.
                followTextView.setClickable(false);
                if (userEntity.isFollow()) {
                    httpManager.submit(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                boolean ret = service.invokeUnFollow(preferenceDAO.getSessionId(), userId);
                                if (ret) {
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            followTextView.setText("关注");
                                            userEntity.setFollow(false);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(UserHomeActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } finally {
                                followTextView.setClickable(true);
                            }
                        }
                    });

                } else {
                    httpManager.submit(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                boolean ret = service.invokeFollow(preferenceDAO.getSessionId(), userId);
                                if (ret) {
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            followTextView.setText("取消关注");
                                            userEntity.setFollow(true);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(UserHomeActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } finally {
                                followTextView.setClickable(true);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Downloads the profile in the background and writes it through userDAO.insert, then posts
     * refreshFromDb so the header is redrawn from the database. On a ServiceException the earlier
     * userEntity stays, and if it is not null the redraw still runs.
     */
    private void initUserInfo() {
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // The field is replaced from the worker thread; the click handlers read it on
                    // the UI thread.
                    userEntity = service.invokeUserInfo(preferenceDAO.getSessionId(), userId);
                    userDAO.insert(userEntity);
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
                if (userEntity != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            refreshFromDb();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the first page of ten travels for userId, stores them, and puts them in the list.
     * The header's travel count is then set to the size of this page, so a profile count of 25 is
     * shown as 10; whichever of this post and refreshFromDb runs last decides the number shown.
     */
    private void initUserTravels() {
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    final ArrayList<TravelEntity> travelList = service.invokeTravels(userId, 10, 1);
                    for (TravelEntity entity : travelList) {
                        // Rows stored here get state 0, which keeps them apart from the state 4
                        // rows that WelcomeActivity deletes and rewrites in the same table.
                        entity.setState(0);
                    }
                    travelDAO.insert(travelList);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.setDataSource(travelList);
                            adapter.notifyDataSetChanged();
                            travelCountTextView.setText("" + travelList.size());
                        }
                    });

                } catch (ServiceException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A reused instance takes the new userId and runs the same reload sequence as onCreate; the
     * header cover and listeners from the first initView are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        userId = intent.getStringExtra("userId");
        refreshFromDb();
        initUserInfo();
        initUserTravels();
        super.onNewIntent(intent);
    }

}
