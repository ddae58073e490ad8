/*
 * Shows the records of one travel entry as full-screen pages that the user swipes through, with a
 * bottom bar for the like count, the comment count and the page position. onCreate reads the
 * travel id and the start page from the intent, and initView builds the pager with an empty list.
 * onResume then reloads the records from the local database and reselects the page, and the shared
 * page listener keeps currentEntity and the bar in step with the visible page. The like, comment
 * and share buttons all act on currentEntity. Liking updates the screen at once, calls the server
 * on httpManager, then posts the server's answer back through mHandler to correct the count, the
 * icon and the stored row.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.BrowserPageAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.ShareDialog;

import java.util.ArrayList;

/**
 * 游记全屏阅览
 */
public class BrowserActivity extends BaseActivity {

	private RelativeLayout bottomBar;
	private ViewPager browserViewPager;
	private TextView zanCountTextView;;
	private TextView commentCountTextView;
	private TextView indexTextView;
	private ImageView zanImageView;
	private ImageView shareImageView;
	private ImageView commentImageView;
	private ImageButton zanImageButton;
	private ImageButton shareButton;
	private ImageButton commentImageButton;
	private LinearLayout commentLinear;
	private LinearLayout zanLinear;
	private LinearLayout shareLinear;

	/**
	 * The selected page, which defaults to 0 when the intent has no extra; onPageSelected updates
	 * it so that onResume and a finished like return to the same page.
	 */
	private int index;// 游记位置
	private String travelId;// 游记id

	private BrowserPageAdapter broswerPagerAdapter;
	/**
	 * Records of the travel entry, replaced on every onResume, so a record held across a reload
	 * (as in the like callback) may no longer be an element of this list.
	 */
	private ArrayList<RecordEntity> recordList;
	/**
	 * The record on the visible page, set only in onPageSelected and read by every button handler.
	 */
	private RecordEntity currentEntity;

	private RecordDAO recordDAO;
	private CommonPreferenceDAO preferenceDAO;

	private TravelService service;
	private ShareDialog shareDialog;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏为全屏方式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.browser);

		browserViewPager = (ViewPager) this.findViewById(R.id.browserViewPager);
		zanCountTextView = (TextView) this
				.findViewById(R.id.browserZanTextView);
		commentCountTextView = (TextView) this
				.findViewById(R.id.browserCommentTextView);
		indexTextView = (TextView) this.findViewById(R.id.browserIndexTextView);
		zanImageView = (ImageView) this.findViewById(R.id.browserZanImageView);
		shareImageView = (ImageView) this
				.findViewById(R.id.browserShareImageView);
		commentImageView = (ImageView) this
				.findViewById(R.id.browserCommentImageView);
		bottomBar = (RelativeLayout) this.findViewById(R.id.browserBottomBar);
		commentLinear = (LinearLayout) this.findViewById(R.id.commentLinear);
		zanLinear = (LinearLayout) this.findViewById(R.id.zanLinear);
		shareLinear = (LinearLayout) this.findViewById(R.id.shareLinear);

		recordDAO = new RecordDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);

		Intent intent = getIntent();
		travelId = intent.getStringExtra("travelId");
		index = intent.getIntExtra("index", 0);

		service = new TravelService();
		pd = new ProgressDialog(this);

		// This must run before onResume, because onResume fills the adapter that initView creates.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
			// 每次重新读取记录列表
			recordList = recordDAO.query( null, " travelId = ? order by row asc, pos asc", new String[] { travelId },null);
			broswerPagerAdapter.setDataSource(recordList);
			broswerPagerAdapter.notifyDataSetChanged();

		browserViewPager.setCurrentItem(index);
		// Calling the listener directly fills the bar even when the pager stays on the same page
		// and fires no event; it expects index to fall within recordList.
		listener.onPageSelected(index);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The bottom bar shrinks to 35dp in landscape and returns to 60dp otherwise.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams lParams = (LayoutParams) bottomBar
					.getLayoutParams();
			lParams.width = LayoutParams.MATCH_PARENT;
			lParams.height = DensityUtil.dip2px(this, 35);
			bottomBar.setLayoutParams(lParams);
		} else {
			RelativeLayout.LayoutParams lParams = (LayoutParams) bottomBar
					.getLayoutParams();
			lParams.width = LayoutParams.MATCH_PARENT;
			lParams.height = DensityUtil.dip2px(this, 60);
			bottomBar.setLayoutParams(lParams);
		}
	}

	/*
	 * 监听ViewPager的变化
	 */
	private OnPageChangeListener listener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Storing the position lets onResume and the like callback redraw the same page later.
			index = position;
			currentEntity = recordList.get(position);
			zanCountTextView.setText(currentEntity.getRecommendCount() + "");
			commentCountTextView.setText(currentEntity.getCommentCount() + "");
			// For example, position 2 of 5 records shows "3/5".
			indexTextView.setText(position + 1 + "/" + recordList.size());
			// All three actions start hidden; photo records then show all three, text records show
			// comment and like but not share, and any other type leaves all three hidden.
			commentLinear.setVisibility(View.INVISIBLE);
			zanLinear.setVisibility(View.INVISIBLE);
			shareLinear.setVisibility(View.INVISIBLE);
			// A zaned value of 0 shows the not-liked icon; any other value shows the liked icon.
			if (currentEntity.getZaned() == 0) {
				zanImageView.setImageResource(R.drawable.zan0);
			} else {
				zanImageView.setImageResource(R.drawable.zan4);
			}

			if (currentEntity.getType().equals("text")
					|| currentEntity.getType().equals("photo")) {
				commentLinear.setVisibility(View.VISIBLE);
				zanLinear.setVisibility(View.VISIBLE);
				shareLinear.setVisibility(View.VISIBLE);
			}

			if (currentEntity.getType().equals("text")) {
				shareLinear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		commentLinear.setVisibility(View.INVISIBLE);
		zanLinear.setVisibility(View.INVISIBLE);
		shareLinear.setVisibility(View.INVISIBLE);

		recordList = new ArrayList<RecordEntity>();
		// The adapter starts with an empty list and receives its data in onResume; it is given
		// mHandler for posting back to the UI thread.
		broswerPagerAdapter = new BrowserPageAdapter(this, recordList,
				mHandler);
		// Keeps two pages on each side alive, so nearby pages are not rebuilt while swiping.
		browserViewPager.setOffscreenPageLimit(2);
		browserViewPager.setAdapter(broswerPagerAdapter);
		browserViewPager.setOnPageChangeListener(listener);

		findViewById(R.id.browserBackImageButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						BrowserActivity.this.finish();
					}
				});

		/*
		 * 分享
		 */
		shareLinear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 判断用户是否登录
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
					return;
				}

				// 获取游记数据
				TravelDAO travelDAO = new TravelDAO(BrowserActivity.this);
				// Fetches the travel entry that the current record belongs to; it supplies the id,
				// author name and title for sharing.
				TravelEntity entity = travelDAO.getOne(null,
						"id = ?", new String[] { currentEntity.getTravelId() });

				// The dialog is created on the first tap only, so its image and travel fields come
				// from the record that was current at that tap; later taps just show it again.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(BrowserActivity.this,
							getWindow(), mHandler);
					shareDialog.setImageUrl(currentEntity.getPic());
					shareDialog.setTravelId(entity.getId());
					shareDialog.setUserName(entity.getUserName());
					shareDialog.setTravelTitle(entity.getTitle());
				}
				shareDialog.show();
			}
		});

		/*
		 * 评论
		 */
		commentLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A record in state 1 is refused before the login check, so even a logged-out user
				// sees only this tip.
				if (currentEntity.getState() == 1) {
					ToastUtil.show(getApplicationContext(),
							R.string.unsync_comment_tip);
					return;
				}

				Intent intent = new Intent(BrowserActivity.this,
						CommentActivity.class);
				// CommentActivity receives only the record id.
				intent.putExtra("recordId", currentEntity.getId());
				startActivity(intent);
			}
		});

		/*
		 * 点赞
		 */
		zanLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with comments, state 1 is checked before login.
				if (currentEntity.getState() == 1) {
					ToastUtil.show(getApplicationContext(),
							R.string.unsync_zan_tip);
					return;
				}

				// 判断用户是否登录
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
					return;
				}

				// Disabling the button blocks a second tap until the request ends, and tapped pins
				// the record so that the server's answer is applied to it even if the user swipes
				// away in the meantime.
				zanLinear.setClickable(false);
				final RecordEntity tapped = currentEntity;

				// The optimistic update changes only the views, not the entity. A count of 7 that
				// is not yet liked shows 8 and the liked icon at once; a liked record with a count
				// of 0 stays at 0 instead of going negative.
				int count = Integer.valueOf(currentEntity.getRecommendCount());
				int isZan = currentEntity.getZaned();
				if (isZan == 0) {
					zanImageView.setImageResource(R.drawable.zan4);
					count++;
				} else {
					zanImageView.setImageResource(R.drawable.zan0);
					if (count > 0) {
						count--;
					}
				}
				zanCountTextView.setText(count + "");

				// The server call runs off the UI thread, and every view change is posted back
				// through mHandler.
				httpManager.submit(new Runnable() {

					@Override
					public void run() {
						try {
							final int ret = service.invokeZan(
									preferenceDAO.getSessionId(),
									tapped.getTravelId(),
									tapped.getId());

							// 刷新点赞数量
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// The final state is derived from the entity's stored values,
									// not from the optimistic display. A ret of 1 means liked, so
									// 7 becomes 8; any other ret means not liked, so 8 becomes 7,
									// with a floor of 0. The result is then written to the entity
									// and to its database row.
									int count = Integer
											.valueOf(tapped
													.getRecommendCount());
									int isZan = tapped.getZaned();

									if (ret == 1) {
										zanImageView
												.setImageResource(R.drawable.zan4);
										isZan = 1;
										count++;
									} else {
										isZan = 0;
										zanImageView
												.setImageResource(R.drawable.zan0);
										if (count > 0) {
											count--;
										}
									}

									tapped.setZaned(isZan);
									tapped.setRecommendCount(count);

									zanCountTextView.setText(tapped
											.getRecommendCount() + "");

									/*
									 * 更新数据库的赞数量
									 */
									recordDAO.update(
											tapped,
											"id = ? ",
											new String[] { tapped
													.getId() });
									// If the user swiped to another record during the request, the
									// views just written show the tapped record's numbers, so the
									// bar is redrawn for the visible page.
									if (tapped != currentEntity) {
										listener.onPageSelected(index);
									}
								}
							});
						} catch (Exception e) {
							// 提示网络故障
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// On any exception the views are reset from currentEntity,
									// which reverts the optimistic change because the entity
									// itself was never modified.
									Toast.makeText(getApplicationContext(),
											R.string.network_bad,
											Toast.LENGTH_SHORT).show();
									if (currentEntity.getZaned() == 1) {
										zanImageView
												.setImageResource(R.drawable.zan4);
									} else {
										zanImageView
												.setImageResource(R.drawable.zan0);
									}
									zanCountTextView.setText(currentEntity
											.getRecommendCount() + "");
								}
							});
						} finally {
							// Runs after either outcome to re-enable the like button.
							zanLinear.setClickable(true);
							pd.dismiss();
						}
					}
				});
			}

		});
	}

}
