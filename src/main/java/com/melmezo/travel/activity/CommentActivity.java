/*
 * Shows one record, loaded from the local database by the "recordId" intent extra, as a picture or
 * a text, with its comment list and the grid of users who liked it, and lets a logged-in user
 * comment, like or unlike, and share. onCreate clears the preference slot for the latest comment
 * and loads the record. initView then builds empty adapters, and initData fills them from
 * TravelService on httpManager threads, posting each result to mHandler so views change only on
 * the UI thread. A comment written in ReplyActivity comes back through that preference slot and is
 * picked up in onResume. Like toggles go through zanListener, which updates the grid and the
 * record's counts, and saves the record with recordDAO.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.CommentAdapter;
import com.melmezo.travel.common.adapter.ZansUserGridAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.views.ShareDialog;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity {

    private TextView commentTextView;

    private ImageLoadView loadView;

    private TextView commentCountTextView;

    private TextView zanCountTextView;

    private ListView commentListView;

    private View headerView;

    private EditText commentEdit;

    private TextView zanGridCountTextView;

    private GridView zanUserGridView;

    private ImageButton voiceButton;

    private TextView commentListCountTextView;

    private LinearLayout commentLinear;

    private LinearLayout zanLinear;

    private LinearLayout shareLinear;

    private LinearLayout zanBottomLinear;

    private ImageView zanBottomImageView;

    private ImageButton zanCountImageButton;

    /**
     * The record row loaded in onCreate. Its comment count, like count and liked flag are changed
     * here and written back with recordDAO.update.
     */
    private RecordEntity currentEntity;

    private RecordDAO recordDAO;

    private TravelService service;

    private CommentAdapter commentAdapter;

    private UserDAO userDAO;

    /**
     * Taken from the intent extra and passed unchanged to ReplyActivity when the user opens the
     * reply screen.
     */
    private String recordId;

    private CommonPreferenceDAO preferenceDAO;

    /**
     * Built on the first share tap and reused afterwards, so its image, travel id, user name and
     * title are the ones from that first tap.
     */
    private ShareDialog shareDialog;

    /**
     * Comments picked up in onResume since the screen was created. The comments task in initData
     * appends them to the server list before it replaces the data source, so a comment added
     * before the server replies is not dropped.
     */
    private ArrayList<CommentEntity> addedComments = new ArrayList<CommentEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_comment);
        recordDAO = new RecordDAO(this);
        preferenceDAO = new CommonPreferenceDAO(this);
        // Clears a stale entry before anything else. onResume runs after onCreate and would
        // otherwise append a comment left over from an earlier screen.
        preferenceDAO.removeLatestCommentEntity();
        recordId = getIntent().getStringExtra("recordId");

        // Looks up the record by id. If there is no row, the activity finishes and returns before
        // initView, so no views or adapters are set up.
        currentEntity = recordDAO.getOne(null, "id = ?", new String[] { recordId });
        if (currentEntity == null) {
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null entry means a comment was posted while this screen was in the background. It
        // is added to the adapter and to addedComments, and the slot is cleared so it is added
        // only once.
        CommentEntity commentEntity = preferenceDAO.getLatestCommentEntity();
        if (commentEntity != null) {
            commentAdapter.addItem(commentEntity);
            addedComments.add(commentEntity);
            commentAdapter.notifyDataSetChanged();
            preferenceDAO.removeLatestCommentEntity();
            commentListCountTextView.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);
            commentListCountTextView.setText("评论过 " + commentAdapter.getCount());
            commentCountTextView.setText("" + commentAdapter.getCount());
            // The record's comment count is taken from the adapter size rather than from the
            // server, then saved to the local row.
            currentEntity.setCommentCount(commentAdapter.getCount());
            recordDAO.update(currentEntity, "id = ?", new String[] { currentEntity.getId() });
        }
    }

    private void initView() {
        commentListView = (ListView) findViewById(R.id.commentListView);
        // The header is inflated with no parent and added as non-selectable, so it scrolls with
        // the comments. It is added before setAdapter, as older ListView versions require.
        headerView = LayoutInflater.from(this).inflate(R.layout.travel_comment_header, null);
        commentListView.addHeaderView(headerView, null, false);

        commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
        commentCountTextView = (TextView) headerView.findViewById(R.id.commentCountTextView);
        zanCountTextView = (TextView) headerView.findViewById(R.id.zanCountTextView);
        // The edit field, bottom like controls and image view come from the activity layout; the
        // other views come from the header.
        commentEdit = (EditText) findViewById(R.id.commentEditText);
        zanGridCountTextView = (TextView) headerView.findViewById(R.id.zanGridCountTextView);
        zanUserGridView = (GridView) headerView.findViewById(R.id.zanUserGridView);
        commentListCountTextView = (TextView) headerView.findViewById(R.id.commentListCountTextView);

        commentLinear = (LinearLayout) headerView.findViewById(R.id.commentLinear);
        zanLinear = (LinearLayout) headerView.findViewById(R.id.zanLinear);
        shareLinear = (LinearLayout) headerView.findViewById(R.id.shareLinear);
        zanCountImageButton = (ImageButton) headerView.findViewById(R.id.zanCountImageButton);
        zanBottomLinear = (LinearLayout) findViewById(R.id.zanBottomLinear);
        zanBottomImageView = (ImageView) findViewById(R.id.zanBottomImageView);
        loadView = (ImageLoadView) findViewById(R.id.commentImageLoadView);
        ArrayList<ZansUserEntity> zansUserList = new ArrayList<ZansUserEntity>();
        // Starts with an empty list; initData replaces its data source once the likers arrive.
        ZansUserGridAdapter zanAdapter = new ZansUserGridAdapter(getApplicationContext(), zansUserList, mHandler);
        zanUserGridView.setAdapter(zanAdapter);
        zanUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ZansUserGridAdapter zanAdapter = (ZansUserGridAdapter) zanUserGridView.getAdapter();
                Bundle bundle = new Bundle();
                // The position indexes the adapter's data source directly. The grid has no header,
                // so no offset is needed.
                bundle.putString("userId", zanAdapter.getDataSource().get(position).getId());
                Intent intent = new Intent(CommentActivity.this, UserHomeActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();
        commentAdapter = new CommentAdapter(this, commentList, mHandler);
        commentListView.setAdapter(commentAdapter);

        commentCountTextView.setText("" + currentEntity.getCommentCount());

        zanCountTextView.setText("" + currentEntity.getRecommendCount());

        // Only "photo" and "text" change visibility. For any other type, both views keep their
        // layout defaults.
        if (currentEntity.getType().equals("photo")) {
            commentTextView.setVisibility(View.GONE);
            loadView.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int windowWidth = wm.getDefaultDisplay().getWidth();
            // The image keeps a 3:2 shape inside a 20 px margin. For a 720 px wide display: 700 *
            // 2 / 3 = 466 with integer division, plus 1 gives 467, so the URL asks for 700 x 467.
            int height = ((windowWidth - 20) * 2 / 3 + 1);
            String imageUrl = ImageUtils.converImageUrl(windowWidth - 20, height, "f", currentEntity.getPic());
            loadView.setImageUrl(imageUrl, mHandler);
        } else if (currentEntity.getType().equals("text")) {
            loadView.setVisibility(View.GONE);
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(currentEntity.getInfo());
        }

        // A non-zero flag means the current user already liked the record, so the liked icon is
        // shown from the start.
        if (currentEntity.getZaned() != 0) {
            zanBottomImageView.setImageResource(R.drawable.zan6);
        }

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each listener is set on both the container and the view inside it, so a tap on either
        // one triggers it.
        commentLinear.setOnClickListener(commentListener);
        commentEdit.setOnClickListener(commentListener);
        zanBottomLinear.setOnClickListener(zanListener);
        zanBottomImageView.setOnClickListener(zanListener);
        shareLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing needs login. It also needs the record's travel row; if that row is
                // missing, the tap does nothing.
                if (!preferenceDAO.isLogined()) {
                    showDialog(LOGIN_DIALOG);
                } else {
                    TravelDAO travelDAO = new TravelDAO(CommentActivity.this);
                    TravelEntity travelEntity = travelDAO.getOne(null, "id = ?", new String[] {
                        currentEntity.getTravelId()
                    });
                    if (travelEntity == null) {
                        return;
                    }
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(CommentActivity.this, getWindow(), mHandler);
                        shareDialog.setImageUrl(currentEntity.getPic());
                        shareDialog.setTravelId(travelEntity.getId());
                        shareDialog.setUserName(travelEntity.getUserName());
                        shareDialog.setTravelTitle(travelEntity.getTitle());
                    }
                    shareDialog.show();
                }
            }
        });
    }

    private void initData() {
        service = new TravelService();
        userDAO = new UserDAO(getApplicationContext());
        // First background task: fetches the likers for this record using the session id.
        httpManager.submit(new Runnable() {

            @Override
            public void run() {

                final ArrayList<ZansUserEntity> zansUserList = service.invokeZans(preferenceDAO.getSessionId(),
                        currentEntity.getTravelId(), currentEntity.getId());

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An empty list hides the grid and its label. Otherwise the like count
                        // shown in the header is replaced by the size of the fetched list.
                        if (zansUserList.size() == 0) {
                            zanGridCountTextView.setVisibility(View.GONE);
                            zanUserGridView.setVisibility(View.GONE);
                        } else {
                            zanCountTextView.setVisibility(View.VISIBLE);
                            zanUserGridView.setVisibility(View.VISIBLE);
                            zanCountTextView.setText(" " + zansUserList.size());
                            zanGridCountTextView.setText("称赞过  " + zansUserList.size());
                            ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView.getAdapter();
                            adapter.setDataSource(zansUserList);
                            adapter.notifyDataSetChanged();
                            // Resizes the grid after the data change, because its height is fixed
                            // from the row count.
                            invalidateZanUserGrid();
                        }
                    }
                });
            }
        });

        // Second background task: fetches the comments. It runs independently of the likers task,
        // so the two posts can arrive in either order.
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                final ArrayList<CommentEntity> commentList = service.invokeComments(currentEntity.getTravelId(),
                        currentEntity.getId());
                for (CommentEntity entity : commentList) {
                    // Runs on the worker thread, before the list is handed to the UI thread.
                    entity.setPhotoPath("no_display_photo");
                }

                // The data source is swapped on the UI thread in the post below, keeping comments
                // added in onResume.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        commentList.addAll(addedComments);
                        commentAdapter.setDataSource(commentList);
                        commentAdapter.notifyDataSetChanged();
                        // With no comments, the label is hidden and the count shows "0". The list
                        // view itself is not hidden here.
                        if (commentAdapter.getCount() == 0) {
                            commentListCountTextView.setVisibility(View.GONE);
                            commentCountTextView.setText("0");
                        } else {
                            commentListCountTextView.setVisibility(View.VISIBLE);
                            commentListView.setVisibility(View.VISIBLE);
                            commentListCountTextView.setText("评论过  " + commentAdapter.getCount());
                            commentCountTextView.setText(" " + commentAdapter.getCount());
                            commentAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }

        });
    }

    /**
     * Login is checked before opening ReplyActivity; without login, LOGIN_DIALOG is shown instead.
     */
    private View.OnClickListener commentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!preferenceDAO.isLogined()) {
                showDialog(LOGIN_DIALOG);
            } else {
                Intent intent = new Intent(CommentActivity.this, ReplyActivity.class);
                intent.putExtra("recordId", recordId);
                startActivity(intent);
            }

        }
    };

    /**
     * Toggles the current user's like through invokeZan. The result is handled as follows: 1 adds
     * the user to the grid as a liker, 2 removes the user, and the counts and stored row are
     * updated after either.
     */
    private View.OnClickListener zanListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!preferenceDAO.isLogined()) {
                showDialog(LOGIN_DIALOG);
            } else {
                // The adapter is read on the UI thread before the task is submitted. The posted
                // runnable uses this same instance.
                final ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView.getAdapter();
                httpManager.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any exception from the call, or thrown before the post, skips every
                            // update and only shows the network_bad toast.
                            final int ret = service.invokeZan(preferenceDAO.getSessionId(),
                                    currentEntity.getTravelId(), currentEntity.getId());

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Result 1 appends an entry built from the login data in
                                    // preferences: face, name and id.
                                    if (ret == 1) {
                                        zanBottomImageView.setImageResource(R.drawable.zan6);
                                        ZansUserEntity zanEntity = new ZansUserEntity();
                                        zanEntity.setUserFace(preferenceDAO.getLoginUserFace());
                                        zanEntity.setUserName(preferenceDAO.getLoginUserName());
                                        zanEntity.setId(preferenceDAO.getLoginUserId());
                                        adapter.addItem(zanEntity);
                                        zanUserGridView.setVisibility(View.VISIBLE);
                                        zanGridCountTextView.setVisibility(View.VISIBLE);
                                        zanGridCountTextView.setText("称赞过 " + adapter.getDataSource().size());

                                    } else if (ret == 2) {
                                        // Result 2 searches the grid for the first entry whose id
                                        // equals the login user id and removes it. If none
                                        // matches, the list is unchanged.
                                        zanBottomImageView.setImageResource(R.drawable.zan5);
                                        ArrayList<ZansUserEntity> zansUserList = adapter.getDataSource();
                                        int pos = -1;
                                        for (int i = 0; i < zansUserList.size(); i++) {
                                            if (zansUserList.get(i).getId().equals(preferenceDAO.getLoginUserId())) {
                                                pos = i;
                                                break;
                                            }
                                        }
                                        if (pos != -1) {
                                            adapter.getDataSource().remove(pos);
                                        }
                                        if (adapter.getDataSource().size() == 0) {
                                            zanGridCountTextView.setVisibility(View.GONE);
                                            zanUserGridView.setVisibility(View.GONE);
                                        } else {
                                            zanGridCountTextView.setText("称赞过 " + adapter.getDataSource().size());
                                        }
                                    }
                                    // Runs for every result, including values other than 1 and 2,
                                    // which only resize the grid and resave the counts.
                                    adapter.notifyDataSetChanged();
                                    invalidateZanUserGrid();
                                    // The liked flag becomes 1 only for result 1. The like count
                                    // is the grid size, not a server value: with 3 likers, an
                                    // unlike leaves 2, and 2 is stored.
                                    currentEntity.setZaned((ret == 1) ? 1 : 0);
                                    currentEntity.setRecommendCount(adapter.getDataSource().size());
                                    zanCountTextView.setText("" + currentEntity.getRecommendCount());
                                    recordDAO.update(currentEntity, "id = ?", new String[] { currentEntity.getId() });
                                }
                            });
                        } catch (Exception e) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.network_bad, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
            }
        }
    };

    // sizes the grid to its row count: 8 avatars per row, 40dp per row
    private void invalidateZanUserGrid() {
        ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView.getAdapter();
        int unit = 8;
        // Ceiling division: 17 avatars give 17 / 8 = 2 with remainder 1, so 3 rows and a height of
        // 3 * 40 dp.
        int count = adapter.getCount() / unit;
        if (adapter.getCount() % unit != 0) {
            count++;
        }
        ViewGroup.LayoutParams params = zanUserGridView.getLayoutParams();
        params.height = DensityUtil.dip2px(getApplicationContext(), 40) * count;
        zanUserGridView.setLayoutParams(params);
    }

    private void invalidateCommentList() {
        // The count comes from the list's own adapter. With a header added, this is the wrapping
        // header adapter, whose count includes the header row.
        int count = commentListView.getAdapter().getCount();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentListView.getLayoutParams();
        // The height is 85 raw pixels per entry, not converted from dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                count * 85);
        commentListView.setLayoutParams(params);

    }
}
