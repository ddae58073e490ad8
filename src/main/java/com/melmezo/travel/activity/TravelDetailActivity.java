/*
 * Shows the detail screen of one travel. onCreate reads the travel from the local TravelDAO store
 * by the "travelId" extra, then initView fills the header, cover and counters, installs the click
 * handlers and creates empty adapters. initData then loads records, praising users and comments in
 * httpManager tasks and posts each result back through mHandler into those adapters, so initView
 * must run first. The entity field and the isZaned flag are shared by the praise, share, comment
 * and navigation handlers, and the praise grid is resized by hand after each change to its data.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.CommentAdapter;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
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
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

public class TravelDetailActivity extends BaseActivity {
	private TextView detail_author_time_count_TextView;
	private TextView detail_browser_comment_zan_TextView;
	private TextView detail_title_TextView;
	private ImageButton detail_show_ImageButton;
	private ImageButton detail_share_ImageButton;
	private ImageLoadView detail_usericon_ImageLoadView;
	private ImageLoadView detail_cover_ImageView;
	private ViewFlipper detail_root_ViewFlipper;
	private ListView detail_ListView;
	/**
	 * The first row matching the "travelId" extra. It is set once in onCreate and read by every
	 * handler; only the share handler checks it for null.
	 */
	private TravelEntity entity;

	private LinearLayout commentLinear;
	private LinearLayout zanLinear;
	private LinearLayout shareLinear;
	private ImageButton zanCountImageButton;

	private TextView commentCountTextView;
	private TextView zanCountTextView;
	private TextView zanGridCountTextView;
	private GridView zanUserGridView;

	private TextView commentListCountTextView;
	private ListView commentListView;

	private TravelService service;
	private TravelDAO travelDAO;
	private UserDAO userDAO;
	private CommonPreferenceDAO preferenceDAO;
	private String travelID;
	/**
	 * Whether the user has praised during this screen's lifetime; it starts false on every
	 * creation and is flipped by each praise click.
	 */
	private boolean isZaned;
	int lastHeight = 0;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_detail);
		detail_author_time_count_TextView = (TextView) findViewById(R.id.detail_author_time_count_TextView);
		detail_browser_comment_zan_TextView = (TextView) findViewById(R.id.detail_browser_comment_zan_TextView);
		detail_title_TextView = (TextView) findViewById(R.id.detal_title_TextView);
		detail_show_ImageButton = (ImageButton) findViewById(R.id.detail_show_ImageButton);
		detail_share_ImageButton = (ImageButton) findViewById(R.id.detail_share_ImageButton);
		detail_usericon_ImageLoadView = (ImageLoadView) findViewById(R.id.detail_usericon_ImageLoadView);
		detail_cover_ImageView = (ImageLoadView) findViewById(R.id.detail_cover_ImageLoadView);

		detail_root_ViewFlipper = (ViewFlipper) findViewById(R.id.detail_root_ViewFlipper);
		detail_ListView = (ListView) findViewById(R.id.detail_ListView);
		commentLinear = (LinearLayout) findViewById(R.id.commentLinear);
		zanLinear = (LinearLayout) findViewById(R.id.zanLinear);
		shareLinear = (LinearLayout) findViewById(R.id.shareLinear);
		zanCountImageButton = (ImageButton) findViewById(R.id.zanCountImageButton);
		commentCountTextView = (TextView) findViewById(R.id.commentCountTextView);
		zanCountTextView = (TextView) findViewById(R.id.zanCountTextView);
		zanGridCountTextView = (TextView) findViewById(R.id.zanGridCountTextView);
		zanUserGridView = (GridView) findViewById(R.id.zanUserGridView);
		commentListCountTextView = (TextView) findViewById(R.id.commentListCountTextView);
		commentListView = (ListView) findViewById(R.id.commentListView);
		service = new TravelService();
		travelDAO = new TravelDAO(this);
		userDAO = new UserDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		// Clears any comment left over from earlier, so that the onResume which follows this
		// onCreate does not append a comment that belongs to another screen.
		preferenceDAO.removeLatestCommentEntity();
		travelID = getIntent().getStringExtra("travelId");
		ArrayList<TravelEntity> travelList = travelDAO.query(null, "id = ?",
				new String[] { travelID }, null);
		// Throws IndexOutOfBoundsException when no local row has this id, so the travel must
		// already be stored before this screen opens.
		entity = travelList.get(0);
		initView();
		// initView sets the adapters that the callbacks in initData cast and fill, so this order
		// is required.
		initData();
	}

	@Override
	protected void onResume() {
		// A comment saved to preferences is appended once, then removed, so a later resume does
		// not append the same comment again.
		CommentEntity commentEntity = preferenceDAO.getLatestCommentEntity();
		if (commentEntity != null) {
			CommentAdapter commentAdapter = (CommentAdapter) commentListView
					.getAdapter();
			commentAdapter.addItem(commentEntity);
			commentAdapter.notifyDataSetChanged();
			invalidateListView(commentListView);
			preferenceDAO.removeLatestCommentEntity();
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			// Both labels use the adapter's count, not the entity's comment count, so they include
			// the comment just appended.
			commentListCountTextView.setText("评论过 "+commentAdapter.getCount());
			commentCountTextView.setText(commentAdapter.getCount()+"");
		}
		
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		this.findViewById(R.id.detail_back_ImageButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		detail_share_ImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TravelDetailActivity.this,ShareActivity.class);
				// Without an entity no intent is started, so the tap does nothing.
				if (entity != null) {
					i.putExtra("travelId", entity.getId());
					i.putExtra("travelUserName", entity.getUserName());
					i.putExtra("travelTitle", entity.getTitle());
					i.putExtra("travelImg", entity.getCover());
					startActivity(i);
				}
			}
		});
		this.findViewById(R.id.botLeftBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 监听评论列表的界面事件
		commentLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in gets the login dialog instead of the reply screen.
				if(!preferenceDAO.isLogined()){
					// LOGIN_DIALOG and showDialog come from the base class; no reply screen is
					// opened in this case.
					showDialog(LOGIN_DIALOG);
				}else{
					Intent intent = new Intent(TravelDetailActivity.this,
							ReplyTypeActivity.class);
					// Reply type USER_TYPE together with the travel id marks this as a comment on the
					// travel itself.
					intent.putExtra(ReplyTypeActivity.TYPE_TAG, ReplyTypeActivity.USER_TYPE);
					intent.putExtra("travelId", entity.getId());
					startActivity(intent);
				}
				
			}
		});

		// 监听赞的界面事件
		zanLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Praising also needs a login. Otherwise the login dialog is shown.
				if(!preferenceDAO.isLogined()){
					showDialog(LOGIN_DIALOG);
				}else{
					ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
							.getAdapter();
					// The praise branch lights the icon, raises the count and appends the user's
					// own entry to the grid.
					if (!isZaned) {
						zanGridCountTextView.setVisibility(View.VISIBLE);
						zanUserGridView.setVisibility(View.VISIBLE);
						zanCountImageButton.setImageResource(R.drawable.zan3);
						// An empty count is taken as 0, so "" becomes 1 and "5" becomes 6. Any
						// other non-numeric text throws NumberFormatException.
						int recommentCount = (TextUtils.isEmpty(entity
								.getRecommendCount()) ? 0 : Integer.valueOf(entity
								.getRecommendCount())) + 1;
						entity.setRecommendCount(new StringBuffer().append(
								recommentCount).toString());
						zanGridCountTextView.setText(new StringBuffer().append(
								"称赞过 ").append(recommentCount));
						zanCountTextView.setText(new StringBuffer().append(
								recommentCount));
						
						// Looks up the logged-in user locally to build the grid entry; when no row
						// is found, only the counters change.
						ArrayList<UserEntity> userList = userDAO.query(null,
								"id = ?", new String[] { preferenceDAO
										.getLoginUserId() }, null);
						if (userList.size() > 0) {
							UserEntity userEntity = userList.get(0);
							ZansUserEntity zanUserEntity = new ZansUserEntity();
							zanUserEntity.setId(userEntity.getId());
							zanUserEntity.setUserName(userEntity.getName());
							zanUserEntity.setUserFace(userEntity.getFace());
							// Stores cTime in milliseconds, unlike the travel's own cTime, which
							// initView reads as seconds.
							zanUserEntity.setcTime(System.currentTimeMillis()
									+ "");
							zanUserEntity.setTravelId(entity.getId());
							adapter.addItem(zanUserEntity);
						}
					} else {
						zanCountImageButton.setImageResource(R.drawable.zan1);
						// Undoing removes the last grid item when it is the user's own entry,
						// appended last by the praise branch above.
						int lastIndex = adapter.getCount() - 1;
						// Only removes the entry if its id equals the login id, so the grid is
						// left untouched when the entry was never appended.
						if (lastIndex >= 0 && preferenceDAO.getLoginUserId()
								.equals(adapter.getDataSource().get(lastIndex).getId())) {
							adapter.getDataSource().remove(lastIndex);
						}
						// This branch is reached only after a praise in this session, which wrote
						// the count as plain digits, so the parse succeeds; 6 goes back to 5.
						int recommentCount = Integer.valueOf(entity
								.getRecommendCount()) - 1;
						entity.setRecommendCount(new StringBuffer().append(
								recommentCount).toString());
						zanGridCountTextView.setText(new StringBuffer().append(
								"称赞过 ").append(recommentCount));
						zanCountTextView.setText(new StringBuffer().append(
								recommentCount));
					}
					// The height is derived from adapter.getCount(), which already reflects the
					// add or remove above.
					invalidateZanUserGrid();
					adapter.notifyDataSetChanged();
					// Flips the flag for the next click.
					isZaned = !isZaned ? true : false;
				}
				
			}
		});
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int windowWidth = wm.getDefaultDisplay().getWidth();
		int screenPadding = 20;
		// Cover height is four fifths of the width less 20 px, plus 1; a 720 px wide screen gives
		// 700 * 4 / 5 + 1 = 561.
		int height = ((windowWidth - screenPadding) * 4 / 5) + 1;
		detail_cover_ImageView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		// The placeholder stays visible until the image at the sized URL below has been loaded.
		detail_cover_ImageView.setImageResource(R.drawable.home_list_image_bg);
		// Requests the cover at the same width and height the view was just given.
		String imageUrl = ImageUtils.converImageUrl(windowWidth - screenPadding, height,
				"f", entity.getCover());
		detail_cover_ImageView.setImageUrl(imageUrl, mHandler);
		detail_title_TextView.setText(entity.getTitle());
		detail_usericon_ImageLoadView.setImageUrl(entity.getUserFace(),
				mHandler);
		detail_usericon_ImageLoadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TravelDetailActivity.this,UserHomeActivity.class);
				intent.putExtra("userId", entity.getUserId());
				startActivity(intent);
				// Finishing here means going back from the author's home does not return to this
				// screen, unlike the grid taps below.
				finish();
			}
		});
		// cTime is parsed as seconds and multiplied by 1000 to get milliseconds; an empty or
		// non-numeric value throws NumberFormatException.
		String authorTimeCountText = new StringBuffer()
				.append(entity.getUserName())
				.append("  ")
				.append(StringUtils
						.convertSecondsToYYMMDDString(Long.valueOf(entity
								.getcTime()) * 1000L)).append("  ").append("[")
				.append(entity.getDayCount()).append("天")
				.append(entity.getPhotoCount()).append("图]").toString();
		detail_author_time_count_TextView.setText(authorTimeCountText);

		String browserZanComment = new StringBuffer().append("浏览 ")
				.append(entity.getReadCount()).append("  ").append("称赞 ")
				.append(entity.getRecommendCount()).append("  ").append("评论 ")
				.append(entity.getCommentCount()).append("  ").toString();
		detail_browser_comment_zan_TextView.setText(browserZanComment);

		// The cover and the show button both switch the flipper to its next child with the same up
		// animations.
		detail_cover_ImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_root_ViewFlipper.setInAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_in));
				detail_root_ViewFlipper.setOutAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_out));
				detail_root_ViewFlipper.showNext();
			}
		});

		detail_show_ImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_root_ViewFlipper.setInAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_in));
				detail_root_ViewFlipper.setOutAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_out));
				detail_root_ViewFlipper.showNext();
			}
		});

		// Starts empty; the record task in initData fills it.
		TravelDetailListAdapter adapter = new TravelDetailListAdapter(
				getApplicationContext(), new ArrayList<RecordEntity>(),
				mHandler);
		detail_ListView.setAdapter(adapter);
		detail_ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TravelDetailActivity.this,
						BrowserActivity.class);
				intent.putExtra("travelId", entity.getId());
				// The tapped row's position is passed as "index" along with the travel id.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		zanCountTextView.setText(entity.getRecommendCount());
		commentCountTextView.setText(entity.getCommentCount());

		// 初始化赞过的用户列表
		ZansUserGridAdapter zanAdapter = new ZansUserGridAdapter(
				getApplicationContext(), new ArrayList<ZansUserEntity>(),
				mHandler);
		zanUserGridView.setAdapter(zanAdapter);
		zanUserGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TravelDetailActivity.this,UserHomeActivity.class);
				ZansUserGridAdapter zanGridAdapter = (ZansUserGridAdapter) zanUserGridView
						.getAdapter();
				intent.putExtra("userId", zanGridAdapter.getDataSource().get(position).getId());
				startActivity(intent);
			}
		});

		// 初始化评论列表
		CommentAdapter commentAdapter = new CommentAdapter(this,
				new ArrayList<CommentEntity>(), mHandler);
		commentListView.setAdapter(commentAdapter);

		// The praise label and grid are hidden when the count is empty or "0", and shown with the
		// count otherwise.
		if (TextUtils.isEmpty(entity.getRecommendCount())
				|| entity.getRecommendCount().equals("0")) {
			zanGridCountTextView.setVisibility(View.GONE);
			zanUserGridView.setVisibility(View.GONE);
		} else {
			zanGridCountTextView.setVisibility(View.VISIBLE);
			zanUserGridView.setVisibility(View.VISIBLE);
			zanGridCountTextView.setText(new StringBuffer().append("称赞过  ")
					.append(entity.getRecommendCount()).toString());
		}
		// The comment label and list are hidden the same way when the comment count is "0" or
		// empty.
		if (entity.getCommentCount().equals("0")
				|| TextUtils.isEmpty(entity.getCommentCount())) {
			commentListCountTextView.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
		} else {
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText(new StringBuffer().append("评论过  ")
					.append(entity.getCommentCount()).toString());
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 初始化记录列表项
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				// 请求网络数据
				final ArrayList<RecordEntity> recordList = service
						.invokeRecords(preferenceDAO.getSessionId(),
								entity.getId(),"1");

				// 更新界面数据
				RecordDAO recordDAO = new RecordDAO(TravelDetailActivity.this);
				// Records are written to local storage on the background thread before the UI is
				// touched; "1" is passed as the third argument to invokeRecords.
				recordDAO.insert(recordList);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The adapter is only read and changed on the main thread, inside this
						// posted runnable.
						final TravelDetailListAdapter adapter = (TravelDetailListAdapter) detail_ListView
								.getAdapter();
						// Items are added to the adapter on the main thread, right before it is
						// notified.
						adapter.addItems(recordList);
						adapter.notifyDataSetChanged();
						// The list's real height is computed on a separate thread and applied by a
						// second post back to the main thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								adapter.calculateHeight();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										LayoutParams params = detail_ListView
												.getLayoutParams();
										// Height is the adapter's display height plus one divider
										// between each pair of rows; 10 records add 9 divider
										// heights.
										params.height = adapter
												.getDisplayHeight()
												+ detail_ListView
														.getDividerHeight()
												* (adapter.getCount() - 1);
										detail_ListView.setLayoutParams(params);
									}
								});
							}
						}).start();
						
						// Until that post arrives, a provisional height of 800 dp plus the
						// dividers is applied, and the computed height later replaces it.
						LayoutParams params = detail_ListView.getLayoutParams();
						params.height = DensityUtil.dip2px(TravelDetailActivity.this, 800) + detail_ListView.getDividerHeight() * (adapter.getCount() - 1);
						detail_ListView.setLayoutParams(params);
					}
				});

			}
		});

		// 初始化赞过的用户列表
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				// Empty strings are passed for the first and third arguments.
				final ArrayList<ZansUserEntity> zansUserList = service
						.invokeZans("", entity.getId(), "");

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
								.getAdapter();
						// Replaces the whole grid list, including any entry a praise click
						// appended before this response arrived.
						adapter.setDataSource(zansUserList);
						adapter.notifyDataSetChanged();
						// The grid is resized after its data has been replaced.
						invalidateZanUserGrid();
					}
				});

			}
		});

		// 初始化评论列表
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				final ArrayList<CommentEntity> commentList = service
						.invokeComments(entity.getId(), "");

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						CommentAdapter adapter = (CommentAdapter) commentListView
								.getAdapter();
						// The downloaded list replaces the adapter's data, including a comment
						// appended in onResume before the response arrived.
						adapter.setDataSource(commentList);
						adapter.notifyDataSetChanged();
						invalidateListView(commentListView);
					}
				});
			}
		});
	}

	/**
	 * 修改ZanGridView的高度
	 */
	private void invalidateZanUserGrid() {
		ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
				.getAdapter();
		// Rows hold 8 users and a partial row counts as full: 17 users give 17 / 8 = 2, plus 1 for
		// the remainder, so 3 rows at 40 dp is 120 dp. With no users the height is 0.
		int unit = 8;
		// 每行8个，不足一行按一行计算
		int count = adapter.getCount() / unit;
		if (adapter.getCount() % unit != 0) {
			count++;
		}
		LayoutParams params = zanUserGridView.getLayoutParams();
		params.height = DensityUtil.dip2px(getApplicationContext(), 40) * count;
		zanUserGridView.setLayoutParams(params);
	}
}
