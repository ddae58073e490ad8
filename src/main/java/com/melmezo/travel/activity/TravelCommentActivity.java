/*
 * Shows one travel's comments and the users who liked it, and offers like toggling, commenting and
 * sharing. onCreate needs a travelId extra and a locally stored TravelEntity with that id, and
 * closes the screen if either is missing. initView builds a header inside the comment list and
 * sets the first visibility from the stored counts. initData then fetches the likers and the
 * comments in two background tasks and applies their results through mHandler. A comment posted in
 * ReplyActivity comes back through the preference DAO's latest-comment slot, which onResume
 * appends to the list, saves as the new count and scrolls to.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.CommentAdapter;
import com.melmezo.travel.common.adapter.ZansUserGridAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.views.ShareDialog;

import java.util.ArrayList;

/**
 * 游记详情页，评论、点赞、转发
 */
public class TravelCommentActivity extends BaseActivity {

	private CommentAdapter commentAdapter;
	private TravelService service;
	private ListView commentListView;
	private GridView zanUserGridView;
	private TravelEntity entity;
	private TextView commentCountTextView;
	private TextView commentTextView;
	private TextView zanCountTextView;
	private EditText commentEdit;
	private UserDAO userDAO;
	private CommonPreferenceDAO preferenceDAO;
	private TravelDAO travelDAO;

	private View headerView;
	
	private LinearLayout commentLinear;
	private LinearLayout zanLinear;
	private LinearLayout shareLinear;
	private LinearLayout zanBottomLinear;

	private ImageButton zanCountImageButton;
	private ImageView zanBottomImageView;
	private ShareDialog shareDialog;
	private boolean isZaned;
	private TextView zanGridCountTextView;
	private TextView commentListCountTextView;

	private String travelId;
	/**
	 * commentId holds a one-shot scroll target, either the "commentId" extra or a freshly posted
	 * comment, and jumpToComment clears it.
	 */
	private String commentId = null;
	int lastHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.travel_comment);
		
		service = new TravelService();
		travelDAO = new TravelDAO(this);
		userDAO = new UserDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		// Clearing the slot first means onResume only picks up a comment posted after this screen
		// opened.
		preferenceDAO.removeLatestCommentEntity();
		travelId = getIntent().getStringExtra("travelId");
		//跳转到指定评论
		commentId=getIntent().getStringExtra("commentId");

		if (TextUtils.isEmpty(travelId)) {
			finish();
		} else {
			// The travel is read from the local TravelDAO by id rather than from the server, and a
			// missing row closes the screen.
			entity = travelDAO.getOne(null, "id = ?",
					new String[] { travelId });
			if (entity == null) {
				finish();
			} else {
				initView();
				initData();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		CommentEntity commentEntity = preferenceDAO.getLatestCommentEntity();
		if(commentEntity != null){
			// The returned comment is appended, so with five loaded comments the header shows six
			// and the stored entity's commentCount is saved as "6".
			commentAdapter.addItem(commentEntity);
			commentAdapter.notifyDataSetChanged();
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText("评论过 " + commentAdapter.getCount());
			preferenceDAO.removeLatestCommentEntity();
			entity.setCommentCount(commentAdapter.getCount() + "");
			travelDAO.update(entity, "id = ?", new String[]{entity.getId()});
			// Pointing commentId at the new comment makes the following jumpToComment scroll to
			// it.
			commentId=commentEntity.getId();
			jumpToComment();
		}
	}
	/**
	 * jumpToComment searches the adapter's list by id and scrolls to index plus one because the
	 * header holds position 0, so the comment at index 2 is shown at list position 3. An id that
	 * is not found causes no scroll, and the target is cleared in either case.
	 */
	private void jumpToComment() {
		ArrayList<CommentEntity> commentList=commentAdapter.getDataSource();
		if(commentId!=null){
			int pos=-1;
			for(int i=0;i<commentList.size();i++){
				if(commentList.get(i).getId().equals(commentId)){
					pos=i;
					break;
				}
			}
			if(-1!=pos){
				//跳转到指定评论，第一条有头布局
				commentListView.smoothScrollToPosition(pos+1);
			}
			commentId=null;
		}
	}
	private void initView() {
		commentListView = (ListView) findViewById(R.id.commentListView);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.travel_comment_header, null);
		// The header is added with no data and as not selectable, so it occupies position 0 but
		// ignores list clicks.
		commentListView.addHeaderView(headerView,null,false);

		commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
		commentCountTextView = (TextView) headerView.findViewById(R.id.commentCountTextView);
		zanCountTextView =  (TextView) headerView.findViewById(R.id.zanCountTextView);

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

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		commentEdit.setOnClickListener(commentListener);
		commentLinear.setOnClickListener(commentListener);
		zanBottomLinear.setOnClickListener(zanListener);
		zanBottomImageView.setOnClickListener(zanListener);

		// The grid starts empty, and initData and the like listener fill it later.
		ZansUserGridAdapter zanAdapter = new ZansUserGridAdapter(getApplicationContext(), new ArrayList<ZansUserEntity>(),mHandler);
		zanUserGridView.setAdapter(zanAdapter);
		zanUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(TravelCommentActivity.this,UserHomeActivity.class);
				// The grid has no header, so the clicked position indexes the adapter's list
				// directly.
				intent.putExtra("userId", ((ZansUserGridAdapter)zanUserGridView.getAdapter()).getDataSource().get(position).getId());
				startActivity(intent);
			}
		});

		commentAdapter = new CommentAdapter(this, new ArrayList<CommentEntity>(),mHandler);
		commentListView.setAdapter(commentAdapter);

		// The isEmpty check runs before equals, so a null or empty count hides the grid.
		if (!TextUtils.isEmpty(entity.getRecommendCount())
				&& !entity.getRecommendCount().equals("0")) {
			zanGridCountTextView.setVisibility(View.VISIBLE);
			zanUserGridView.setVisibility(View.VISIBLE);
			zanGridCountTextView.setText(new StringBuffer()
					.append("称赞过  ")
					.append(entity.getRecommendCount()).toString());
		} else {
			zanGridCountTextView.setVisibility(View.GONE);
			zanUserGridView.setVisibility(View.GONE);
		}

		// The comment list stays hidden when the stored comment count is "0".
		if (!entity.getCommentCount().equals("0")
				&& !TextUtils.isEmpty(entity.getCommentCount())) {
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText(new StringBuffer()
					.append("评论过  ")
					.append(entity.getCommentCount()).toString());
		} else {
			commentListCountTextView.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
		}

		shareLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				} else {
					// The share dialog is created once and reused, so its image, id, user name and
					// title are taken from the entity only on the first click.
					if (shareDialog == null) {
						shareDialog = new ShareDialog(TravelCommentActivity.this, getWindow(), mHandler);
						shareDialog.setImageUrl(entity.getCover());
						shareDialog.setTravelId(entity.getId());
						shareDialog.setUserName(entity.getUserName());
						shareDialog.setTravelTitle(entity.getTitle());
					}
					shareDialog.show();
				}
			}
		});
	}

	private void initData() {

		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				// Likers are fetched on a worker thread, and the result is applied only inside the
				// runnable posted to mHandler.
				final ArrayList<ZansUserEntity> zansUserList = service.invokeZans("", entity.getId(),"");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// An empty liker list hides the grid. Otherwise both the header count and
						// the grid label show the size, and the grid height is recomputed for the
						// new rows.
						if (zansUserList.size() == 0) {
							zanGridCountTextView.setVisibility(View.GONE);
							zanUserGridView.setVisibility(View.GONE);
						} else {
								zanCountTextView.setVisibility(View.VISIBLE);
								zanUserGridView.setVisibility(View.VISIBLE);
								zanCountTextView.setText(" " + zansUserList.size());
								zanGridCountTextView.setText("称赞过  " + zansUserList.size());
								ZansUserGridAdapter adapter = (ZansUserGridAdapter)zanUserGridView.getAdapter();
								adapter.setDataSource(zansUserList);
								adapter.notifyDataSetChanged();
								invalidateZanUserGrid();
						}
					}
				});
			}
		});

		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CommentEntity> commentList = service
						.invokeComments(entity.getId(),"");
				// The data source is set and the list is notified inside the posted UI runnable.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						commentAdapter.setDataSource(commentList);
						// With no comments, the count shows "0" and commentListener is called with
						// a null view, which opens the reply screen, or the login dialog, at once.
						if (commentAdapter.getCount() == 0) {
							commentListCountTextView.setVisibility(View.GONE);
							commentCountTextView.setText("0");
							commentListener.onClick(null);
						} else {
							commentListCountTextView.setVisibility(View.VISIBLE);
							commentListView.setVisibility(View.VISIBLE);
							commentListCountTextView.setText("评论过  "
									+ commentAdapter.getCount());
							commentCountTextView.setText(" "
									+ commentAdapter.getCount());
							commentAdapter.notifyDataSetChanged();
							// Scrolling waits until the data source is set, so the id search runs
							// over the loaded comments.
							jumpToComment();
						}
					}
				});
			}
		});

	}

	/**
	 * 动态调整griview的高度
	 */
	private void invalidateZanUserGrid() {
		// invalidateZanUserGrid gives each row of 8 likers 40dp of height, using ceiling division
		// for the row count. For example, 17 likers make 2 full rows plus 1 partial row, so 3 rows
		// and 120dp converted to pixels, and 0 likers make a height of 0.
		ZansUserGridAdapter adapter = ((ZansUserGridAdapter)zanUserGridView.getAdapter());
		int unit = 8;
		int count = ((adapter.getCount()) / unit);
		if(adapter.getCount() % unit != 0){
			count++;
		}
		ViewGroup.LayoutParams params = zanUserGridView.getLayoutParams();
		params.height = DensityUtil.dip2px(getApplicationContext(), 40) * count;
		zanUserGridView.setLayoutParams(params);
	}

	/**
	 * Posting a comment requires login; ReplyActivity gets only the travelId, and its result
	 * returns through the preference slot that onResume reads.
	 */
	private View.OnClickListener commentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!preferenceDAO.isLogined()) {
				showDialog(LOGIN_DIALOG);
			} else {
				Intent intent = new Intent(TravelCommentActivity.this,
						ReplyActivity.class);
				intent.putExtra("travelId", travelId);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener zanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!preferenceDAO.isLogined()) {
				showDialog(LOGIN_DIALOG);
			} else {
				final ZansUserGridAdapter adapter = (ZansUserGridAdapter)zanUserGridView.getAdapter();
				// Both like controls are disabled while the request is in flight, so repeated taps
				// cannot queue duplicate requests.
				zanBottomLinear.setClickable(false);
				zanBottomImageView.setClickable(false);
				httpManager.submit(new Runnable() {
					@Override
					public void run() {
						try {
							final int ret = service.invokeZan(
									preferenceDAO.getSessionId(),
									travelId, "");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// A result of 1 switches the icon and appends the current
									// user, built from the stored login profile. A result of 2
									// switches the icon back and removes the entry whose id
									// matches the login user. Any other value leaves the list as
									// it is but still refreshes the views below.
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
										zanBottomImageView.setImageResource(R.drawable.zan5);
										ArrayList<ZansUserEntity> zansUserList = adapter.getDataSource();
										int pos = -1;
										for(int i=0;i<zansUserList.size();i++){
											if(zansUserList.get(i).getId().equals(preferenceDAO.getLoginUserId())){
												pos = i;
												break;
											}
										}
										if(pos != -1){
											adapter.getDataSource().remove(pos);
										}
										if(adapter.getDataSource().size() == 0){
											zanGridCountTextView.setVisibility(View.GONE);
											zanUserGridView.setVisibility(View.GONE);
										}else{
											zanGridCountTextView.setText("称赞过 " + adapter.getDataSource().size());
										}
									}
									
									// This refresh runs after either branch, so the grid height
									// and the header count always follow the adapter's list size.
									adapter.notifyDataSetChanged();
									invalidateZanUserGrid();
									zanCountTextView.setText(""
											+ adapter.getDataSource().size());
								}
							});
						} catch (Exception e) {
							// Any exception from the request is reported as a network toast posted
							// to the UI thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											R.string.network_bad,
											Toast.LENGTH_SHORT).show();
								}
							});
						} finally {
							 // The finally block re-enables both like controls whether the request
							 // succeeded or failed.
							 zanBottomLinear.setClickable(true);
							 zanBottomImageView.setClickable(true);
						}
					}
				});
			}
		}
	};
	
}
