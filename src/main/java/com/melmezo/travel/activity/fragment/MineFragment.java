/*
 * Shows the logged-in user's profile header (avatar, name, counts) above a list of that user's
 * travels read from the local database. It also offers entry points to log in, create a travel,
 * open or delete one, and change the avatar. onActivityCreated creates the DAOs and service, wires
 * every view in initView, and, when logged in, starts initUserInfo and initUserTravels. Those two
 * hand Runnables to httpManager, cache what the server returns through UserDAO/TravelDAO, and post
 * view updates through mHandler. refreshTravels always rebuilds the header and list from the
 * database, never from the network. onResume repeats that refresh and picks the flipper page and
 * header/footer visibility from the login state.
 */
package com.melmezo.travel.activity.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.CreateTravelActivity;
import com.melmezo.travel.activity.LoginActivity;
import com.melmezo.travel.activity.MineTravelDetailSimpleActivity;
import com.melmezo.travel.activity.PersonalFunsActivity;
import com.melmezo.travel.activity.TrackZoneHomeAcitivity;
import com.melmezo.travel.common.adapter.MineBonceListAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.PhotoObtainManger;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.DeleteTravelDialog;
import com.melmezo.travel.views.MultiSelectDialog;

import java.util.ArrayList;

public class MineFragment extends BaseFragment {

    /**
     * Starts with an empty list in initView; refreshTravels replaces its data source each time,
     * and the item listeners index into that same list.
     */
    private MineBonceListAdapter adapter;
    private ImageLoadView mineIconImageLoadView;// 头像
    private TextView mineNameTextView;// 名字
    private TextView travelCountTextView = null;// 游记数量
    private TravelService service;
    private CommonPreferenceDAO preferenceDAO;
    private TravelDAO travelDAO;
    /**
     * Created only in initUserInfo, so it exists only after a logged-in pass through
     * onActivityCreated or onResume; the avatar click listener that leads to it is attached at the
     * same point.
     */
    private PhotoObtainManger photoUtil;
    private ListView mineTravelListView; // 列表
    private ScrollView mineScrollView; // 滚动条
    /**
     * Filled from the database by refreshTravels and from the server by initUserInfo; stays null
     * until one of them finds the user, which is why the footprint click checks it.
     */
    private UserEntity userEntity;
    private UserDAO userDAO;
    private RelativeLayout headerLayout; // 头部layout
    /**
     * Child 0 is shown only when logged out with no travels in the adapter; every other case shows
     * child 1.
     */
    private ViewFlipper flipper; // 切换
    private RelativeLayout footerLayout; // 尾部layout
    private View headerView;
    private View footerView;
    private ImageLoadView coverImageLoadView; // 封面图片
    private TextView zujiTextView;// 足迹
    private TextView zhaopianTextView;// 照片
    private TextView fansTextView;// 粉丝

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initView and any refresh, because adjustNamePosition divides and
        // multiplies by it to convert between pixels and dp.
        scale = getResources().getDisplayMetrics().density;
        preferenceDAO = new CommonPreferenceDAO(getActivity());
        travelDAO = new TravelDAO(getActivity());
        userDAO = new UserDAO(getActivity());
        service = new TravelService();
        initView();
        // onResume runs after this, so on a first logged-in display the user info is requested
        // again there as well.
        if (preferenceDAO.isLogined()) {
            initUserInfo();
            initUserTravels();
        }
    }

    /**
     * Static, so every instance shares the last density read; it is assigned on each
     * onActivityCreated.
     */
    private static float scale;

    @Override
    public void onResume() {
        super.onResume();
        // Runs first so the adapter reflects the database before its size decides whether to hit
        // the server and which flipper page to show.
        refreshTravels();
        if (preferenceDAO.isLogined()) { // 已登录
            flipper.setDisplayedChild(1);
            initUserInfo();
            if (adapter.getDataSource().size() == 0) {// 本地无游记时从服务器加载
                initUserTravels();
            }
        } else { // 未登录
            if (adapter.getCount() > 0) {
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(0);
            }
        }
        // The header with profile and cover is visible only when logged in; logged out, the footer
        // with its login button takes its place.
        if (!preferenceDAO.isLogined()) {
            coverImageLoadView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            coverImageLoadView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Views are looked up through the activity, which works because onActivityCreated runs
        // after this fragment's layout is attached.
        mineTravelListView = (ListView) getActivity().findViewById(
                R.id.mineTravelListView);

        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mine_header, null);
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mine_footer, null);

        // Both are added before setAdapter, which older Android versions require; passing false
        // makes them unselectable, so item clicks do not fire on them.
        mineTravelListView.addHeaderView(headerView, null, false);
        mineTravelListView.addFooterView(footerView, null, false);

        coverImageLoadView = (ImageLoadView) headerView
                .findViewById(R.id.coverImageLoadView);
        mineIconImageLoadView = (ImageLoadView) headerView
                .findViewById(R.id.faceImageLoadView);
        mineNameTextView = (TextView) headerView
                .findViewById(R.id.nameTextView);

        zujiTextView = (TextView) headerView.findViewById(R.id.zujiTextView);
        zhaopianTextView = (TextView) headerView
                .findViewById(R.id.zhaopianTextView);
        fansTextView = (TextView) headerView.findViewById(R.id.fansTextView);

        travelCountTextView = (TextView) headerView
                .findViewById(R.id.travelCountTextView);

        headerLayout = (RelativeLayout) headerView
                .findViewById(R.id.mineHeaderLayout);

        footerLayout = (RelativeLayout) footerView
                .findViewById(R.id.mineFooterLayout);

        footerView.findViewById(R.id.login_btn).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });

		// Math.random() is in [0,1), so the product is in [0,2.99) and the cast yields 0, 1 or 2;
		// for example 0.7 gives 2.093, which picks the third cover.
		int pos = (int) (Math.random() * 2.99);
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

        zujiTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before the user has loaded do nothing rather than send empty extras.
                if (userEntity != null) {
                    Intent i = new Intent();
                    i.putExtra("userId", userEntity.getId());
                    i.putExtra("userFace", userEntity.getFace());
                    i.setClass(getActivity(), TrackZoneHomeAcitivity.class);
                    startActivity(i);
                }
            }
        });

        fansTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the id saved at login, so this works even before userEntity has loaded.
                String userId = preferenceDAO.getLoginUserId();
                Intent i = new Intent();
                i.putExtra("userId", userId);
                i.setClass(getActivity(), PersonalFunsActivity.class);
                startActivity(i);
            }
        });

        adapter = new MineBonceListAdapter(getActivity(),
                new ArrayList<TravelEntity>(), mHandler);
        mineTravelListView.setAdapter(adapter);
        mineTravelListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // ListView positions count the header as 0; tapping the first travel gives
                        // 1, which becomes index 0, and the footer's index equals getCount() after
                        // the decrement, so the next check filters it out.
                        if (position > 0)
                            position--; // 减去head
                        if (position < adapter.getCount()) {
                            String travelId = adapter.getDataSource()
                                    .get(position).getId();
                            // The chosen travel's id is stored in preferences, while the detail
                            // screen receives only the list position as an extra.
                            preferenceDAO.setLastEditTravelId(travelId);
                            Log.i("MineActivity",
                                    "item click setLastEditTravelId: "
                                            + preferenceDAO
                                            .getLastEditTravelId());
                            Intent intent = new Intent(getActivity(),
                                    MineTravelDetailSimpleActivity.class);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    }
                });

        mineTravelListView
                .setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Applies the same header offset as the click listener before picking the
                        // travel for the dialog.
                        if (position > 0) {
                            position--;
                        }
                        DeleteTravelDialog dialog = new DeleteTravelDialog(
                                getActivity(), adapter.getDataSource().get(
                                position));
                        dialog.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Reloads from the database when the dialog closes, so whatever it
                                // changed shows up in the list and count.
                                refreshTravels();
                            }
                        });
                        dialog.show();
                        // Returning true consumes the long click, so a normal item click does not
                        // also fire after it.
                        return true;
                    }
                });

        // These two buttons are in the activity's layout, not in the header or footer.
        getActivity().findViewById(R.id.mine_login_Button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });
        getActivity().findViewById(R.id.mine_try_now_Button)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                CreateTravelActivity.class);
                        startActivity(intent);
                    }
                });
        // The shared bottom-right button gets this fragment's add-travel icon and action each time
        // initView runs.
        ImageView bottomRightImageView = (ImageView) getActivity()
                .findViewById(R.id.botRightBtn);
        bottomRightImageView.setImageResource(R.drawable.bottom_add_travel);
        bottomRightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CreateTravelActivity.class);
                startActivity(intent);
            }
        });

        flipper = (ViewFlipper) getActivity().findViewById(R.id.rootViewFlipper);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonPlusxView plusView = (CommonPlusxView) getActivity()
                .findViewById(R.id.commonBottomPlus);
        // Closes the shared bottom plus control whenever this fragment stops.
        plusView.close();

    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // 用户头像设置
        photoUtil = new PhotoObtainManger(getActivity(), mHandler,
                mineIconImageLoadView);
        // The server result is written to the user table by id before it is shown, so a later
        // refreshTravels reading the database sees the same values.
        httpManager.submit(new Runnable() {
            @Override
            public void run() {
                final UserEntity user = service.invokeUserInfo(
                        preferenceDAO.getSessionId(),
                        preferenceDAO.getLoginUserId());
                Log.d("tongmeng", "userEntity ...  =" + user);
                // A null result leaves both the database row and the header untouched, so values
                // from the last refresh stay on screen.
                if (user != null) {
                    userDAO.update(user, "id = ?",
                            new String[] { user.getId() });
                }
                if (user != null) {
                    // View changes are posted through mHandler instead of being made inside the
                    // submitted Runnable; the field is also assigned there, so it is only changed
                    // in posted code.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            userEntity = user;
                            mineIconImageLoadView.setImageUrl(
                                    userEntity.getFace(), mHandler);
                            adjustNamePosition();
                            mineNameTextView.setText(userEntity.getName());
                            zujiTextView.setText("足迹\n"
                                    + userEntity.getTrackCount());
                            zhaopianTextView.setText("照片\n"
                                    + userEntity.getPhotoCount());
                            fansTextView.setText("粉丝\n"
                                   + userEntity.getFanCount());
                        }
                    });

                }
            }
        });

        // Attached here, after photoUtil exists, so the portrait dialog never runs without it.
        mineIconImageLoadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyPortrait();
            }
        });

    }

    /**
     * 初始化用户游记
     */
    private void initUserTravels() {
        // Downloads the travel list (called with 200 and 1), stamps each entry with the login user
        // name and state 0, and may replace the local copy.
        httpManager.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<TravelEntity> travelList;
                try {
                    travelList = service.invokeMyTravels(
                            preferenceDAO.getSessionId(), 200, 1);
                    // 数据入库
                    for (TravelEntity entity : travelList) {
                        entity.setUserName(preferenceDAO.getLoginUserName());
                        entity.setState(0);
                    }
                    // Local rows in states 1, 2 or 3 block the server copy; for example, one local
                    // state-2 travel means the downloaded list is discarded and nothing is deleted
                    // or inserted.
                    ArrayList<TravelEntity> userTravelList = travelDAO.query(
                            null,
                            "userId = ? and state in( ? , ?, ? )",
                            new String[] { preferenceDAO.getLoginUserId(), "1",
                                    "2", "3" }, null);
                    // Only when no such rows exist and the server returned something are all of
                    // this user's rows deleted and replaced by the server list.
                    if (userTravelList.size() == 0 && travelList.size() > 0) {// 本地数据不存在登录用户的游记信息直接全部添加到数据库
                        travelDAO.delete("userId = ?",
                                new String[] { preferenceDAO.getLoginUserId() });
                        travelDAO.insert(travelList);
                    }
                    // The refresh is posted whether or not the database was changed; on a
                    // ServiceException nothing is posted and the list stays as it was.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTravels();
                        }
                    });
                } catch (ServiceException e) {
                }
            }
        });
    }

    /**
     * 刷新用户游记
     */
    public void refreshTravels() {
        // Reads the cached user row and travels from the database only; no network call is made
        // here.
        userEntity = userDAO.getOne(null, "id = ?",
                new String[] { preferenceDAO.getLoginUserId() });
        if (userEntity != null) {
            mineIconImageLoadView.setImageUrl(userEntity.getFace(), mHandler);
            adjustNamePosition();
            Log.d("tongmeng", "userEntity.getTrackCount()   ="
                    + userEntity.getTrackCount());

            mineNameTextView.setText(userEntity.getName());
            zujiTextView.setText("足迹\n" + userEntity.getTrackCount());
            zhaopianTextView.setText("照片\n" + userEntity.getPhotoCount());
            fansTextView.setText("粉丝\n" + userEntity.getFanCount());
            // This text is replaced a few lines below by the local row count, so the stored travel
            // count is never what remains visible.
            travelCountTextView.setText(userEntity.getTravelCount() + "个旅行纪念册");
        }
        // Excludes state 3 rows and sorts newest cTime first; the adapter's positions follow this
        // order.
        ArrayList<TravelEntity> userTravelList = travelDAO.query(null,
                "userId = ? and state <> ? order by cTime desc",
                new String[] { preferenceDAO.getLoginUserId(), "3" }, null);
        if (travelCountTextView != null) {
			travelCountTextView.setText(new StringBuffer().append("    ")
					.append(userTravelList.size()).append("个纪念册   "));
        }
        // The click, long-click and detail position all index into this list, so it must be set
        // before the next tap.
        adapter.setDataSource(userTravelList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择照片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each photo request code goes to the matching photoUtil handler; codes belonging to no
        // branch are ignored.
        if (requestCode == PhotoObtainManger.CAMERA_RESULT)
            photoUtil.getCameraResult(requestCode, resultCode, data);
        if (requestCode == PhotoObtainManger.GALLERRY)
            photoUtil.getGalleryResult(requestCode, resultCode, data);
        if (requestCode == PhotoObtainManger.CROP)
            photoUtil.getCropResult(requestCode, resultCode, data);
    }

    /**
     * 弹出修改头像Diolog
     */
    private void showModifyPortrait() {
        // Each option closes the dialog first, then starts capture only if external storage is
        // available, otherwise shows a toast.
        final MultiSelectDialog dialog = new MultiSelectDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.set_portrait_way));
        dialog.addBtn(getResources().getString(R.string.get_photo_camera),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (ImageUtils.isExternalStorageAvailable()) {
                            photoUtil.startCameraForPhoto();
                        } else {
                            Toast.makeText(getActivity(), "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        dialog.addBtn(getResources().getString(R.string.get_photo_gallary),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (ImageUtils.isExternalStorageAvailable()) {
                            photoUtil.getPhotoFromGallery();
                        } else {
                            Toast.makeText(getActivity(), "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        dialog.show();
    }

    /**
     * 根据字符长度调整文字位置
     */
    private void adjustNamePosition() {
        // Measures the name in pixels and converts it to dp, rounded, so the limits below are in
        // dp.
        TextPaint textPaint = mineNameTextView.getPaint();
        float widthpx = textPaint.measureText(userEntity.getName());
        int width = (int) (widthpx / scale + 0.5f);
        int nameWidthLimit = 55;
        // Up to 55dp the right padding grows as the name shrinks; for example a 35dp name gives
        // (55-35)/2+10 = 20dp, which is 40px at density 2.
        if (width <= nameWidthLimit) {
            int right = (nameWidthLimit - width) / 2 + 10;
            mineNameTextView.setPadding(0, 0, (int) (right * scale), 0);
        } else if (width > nameWidthLimit && width <= 65) {
            int right = 10 - (width - nameWidthLimit) / 2;
            mineNameTextView.setPadding(0, 0, (int) (right * scale), 0);
        } else {
            mineNameTextView.setPadding(0, 0, 0, 0);
        }
    }

}
