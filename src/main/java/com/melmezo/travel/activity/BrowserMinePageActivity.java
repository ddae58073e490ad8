/*
 * Shows one of the logged-in user's travel journals in a browse layout: a cover-and-summary page
 * that flips to a list of records. onCreate looks up the journal by the travel id saved in
 * preferences, first as a server id and then as a local id. When only the local id matches, it
 * writes the server id back, so later record queries can key on it. onResume reloads the local
 * records into the adapter and scrolls to a newly inserted one. initData fetches records from the
 * service on httpManager's thread and posts the result to the UI through mHandler. A slide-in
 * editor panel links to the cover, title, photo and related-photo screens.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.PhotoDialog;

import java.util.ArrayList;

public class BrowserMinePageActivity extends BaseActivity {
	private TextView detail_author_time_count_TextView;
	private TextView detail_browser_comment_zan_TextView;
	private TextView detail_title_TextView;
	private ImageButton detail_show_ImageButton;
	private ImageButton detail_share_ImageButton;
	private ImageLoadView detail_usericon_ImageLoadView;
	private ImageLoadView detail_cover_ImageView;
	private ViewFlipper detail_root_ViewFlipper;
	private ListView detail_ListView;
	private boolean isSelf = false;
	private RelativeLayout editorView;
	private RelativeLayout editorbgView;
	private ImageButton zanCountImageButton;
	private boolean isZaned;
	/**
	 * Written by the list's scroll listener with the row of the record at the last visible
	 * position once scrolling stops. Because it is static, the value outlives this activity and is
	 * shared by every instance.
	 */
	public static int Rowposition = 0;

	private LinearLayout zanLinear;
	private TextView publicTextView;
	private LinearLayout shareLinear;
	private LinearLayout commentLinear;
	private CommonPlusxView plusView;
	private ImageView lineImageView;
	private TravelDetailListAdapter detailAdapter;
	private TravelEntity travelEntity;
	private UserEntity userEntity;
	private TravelService service;
	private CommonPreferenceDAO preferenceDAO;
	private TravelDAO travelDAO;
	private UserDAO userDAO;
	private RecordDAO recordDAO;
	/**
	 * Read from the "isbrowser" intent extra, false when absent, and handed to the adapter in
	 * initView.
	 */
	private boolean IsBrowser = false;
	/**
	 * Set on the background thread in initData to the list re-read from the database after remote
	 * records are stored.
	 */
	private ArrayList<RecordEntity> RecordList;

	/**
	 * Binds views and resolves the journal and the logged-in user, finishing the activity if
	 * either lookup returns null. Otherwise it chooses between showing PhotoDialog and fetching
	 * remote records, based on how many photo and text records exist locally and remotely.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_travel_detailsimple);

		detail_author_time_count_TextView = (TextView) findViewById(R.id.detail_author_time_count_TextView);
		detail_browser_comment_zan_TextView = (TextView) findViewById(R.id.detail_browser_comment_zan_TextView);
		detail_title_TextView = (TextView) findViewById(R.id.detal_title_TextView);
		detail_show_ImageButton = (ImageButton) findViewById(R.id.detail_show_ImageButton);
		detail_share_ImageButton = (ImageButton) findViewById(R.id.detail_share_ImageButton);
		detail_usericon_ImageLoadView = (ImageLoadView) findViewById(R.id.detail_usericon_ImageLoadView);
		detail_cover_ImageView = (ImageLoadView) findViewById(R.id.detail_cover_ImageLoadView);
		detail_root_ViewFlipper = (ViewFlipper) findViewById(R.id.detail_root_ViewFlipper);
		detail_ListView = (ListView) findViewById(R.id.detail_ListView);
		editorView = (RelativeLayout) findViewById(R.id.editorView);
		editorbgView = (RelativeLayout) findViewById(R.id.editorbgView);
		commentLinear = (LinearLayout) findViewById(R.id.commentLinear);
		commentLinear.setVisibility(View.GONE);
		zanLinear = (LinearLayout) findViewById(R.id.zanLinear);
		shareLinear = (LinearLayout) findViewById(R.id.shareLinear);
		zanCountImageButton = (ImageButton) findViewById(R.id.zanCountImageButton);
		plusView = (CommonPlusxView) findViewById(R.id.commonBottomPlus);
		plusView.setVisibility(View.GONE);
		lineImageView = (ImageView) findViewById(R.id.imageline);
		lineImageView.setVisibility(View.GONE);
		// The adapter starts with an empty list; onResume and initData replace its data source
		// later.
		detailAdapter = new TravelDetailListAdapter(getApplicationContext(),
				new ArrayList<RecordEntity>(), mHandler);
		detail_ListView.setAdapter(detailAdapter);

		service = new TravelService();
		travelDAO = new TravelDAO(this);
		userDAO = new UserDAO(this);
		recordDAO = new RecordDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		// 清除可追加的评论对象
		preferenceDAO.removeLatestCommentEntity();
		Log.i("MineTravelDetailSimpleActivity", "getLastEditTravelId: "
				+ preferenceDAO.getLastEditTravelId());
		travelEntity = travelDAO.getOne(null, "id = ?",
															new String[] { preferenceDAO.getLastEditTravelId() });
		// 根据本地ID查询一次
		if (travelEntity == null) {
								travelEntity = travelDAO.getOne(null, "localId = ?",
										new String[] { preferenceDAO.getLastEditTravelId() });
			// 本地ID与服务id均无对应游记, 关闭
			if (travelEntity == null) {
				finish();
				return;
			}// 本地ID查询到游记，存储对应服务id
			else {
				preferenceDAO.setLastEditTravelId(travelEntity.getId());
			}
		}
		// This is the logged-in user, not necessarily the journal's author; initView puts this
		// user's name and face in the header. Finishing here needs no return because the else
		// branch holds the rest of the setup.
		userEntity = userDAO.getOne(null, "id = ?",
				new String[] { preferenceDAO.getLoginUserId() });
		if (userEntity == null) {
			finish();
		} else {
			initView();
			initEditorView();
			ArrayList<RecordEntity> list = recordDAO.query(null,
					"travelId = ? and type in (?,?)", new String[] {
							preferenceDAO.getLastEditTravelId(), "photo",
							"text" }, null);
			// Only records of type photo or text are counted here.
			int localRecord = list.size();

			// The counts are stored as strings, and Integer.valueOf throws NumberFormatException
			// if either is not numeric. For example, 0 local records with photoCount "0" and
			// textCount "0" gives 0, so PhotoDialog is shown; 2 local records with "5" and "1"
			// gives 8, so initData runs.
			int remoteRecord = Integer.valueOf(travelEntity.getPhotoCount())
					+ Integer.valueOf(travelEntity.getTextCount());
			if (localRecord + remoteRecord == 0) {
				new PhotoDialog(this).show();
			} else {
				initData();
			}

		}

	}

	/**
	 * On relaunch only local photo and text records are checked, not the remote counts that
	 * onCreate also adds in, so the dialog appears whenever none exist locally.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ArrayList<RecordEntity> list = recordDAO.query(null,
				"travelId = ? and type in (?,?)", new String[] {
						preferenceDAO.getLastEditTravelId(), "photo", "text" },
				null);
		if (list.size() == 0)
			new PhotoDialog(this).show();
	}

	/**
	 * Re-queries on every resume so changes made in the editor screens appear. Rows with state "3"
	 * are excluded, and the rest are ordered by row, then pos.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<RecordEntity> records = recordDAO.query(null,
				"travelId = ? and state <> ? order by row asc, pos asc",
				new String[] { preferenceDAO.getLastEditTravelId(),
						"3" }, null);
		detailAdapter.setDataSource(records);
		detailAdapter.notifyDataSetChanged();
		// This must follow setDataSource, because jumpRecord searches the adapter's current list.
		jumpRecord();
	}

	/**
	 * Consumes the record id saved in preferences at most once: it is cleared before the search,
	 * so a miss is not retried. For example, if the id matches the entry at index 4, the flipper
	 * switches to child 1 and the list selects position 4; if nothing matches, the view stays as
	 * it is.
	 */
	private void jumpRecord(){
		String recordId = preferenceDAO.getLastInsertRecordId();
		if (TextUtils.isEmpty(recordId)){
			return;
		}
		preferenceDAO.clearLastInsertRecordId();
		ArrayList<RecordEntity> recordList = detailAdapter.getDataSource();
		if(recordId != null && recordList != null && recordList.size() > 0 ){
			int pos = -1;
			for (int i = 0; i < recordList.size(); i++) {
				if (recordList.get(i).getId().equals(recordId)){
					pos = i;
					break;
				}
			}

			if(-1 != pos){
				detail_root_ViewFlipper.setDisplayedChild(1);
				detail_ListView.setSelection(pos);
			}
		}
	}

	/**
	 * Hides the editor panel without animation, so the activity comes back with the panel closed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		editorGone();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The panel slides in from the left while its background fades in; editorOut below plays the
	 * reverse.
	 */
	private void editorIn() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.left_in);
		editorView.setVisibility(View.VISIBLE);
		editorView.startAnimation(anim);
		editorbgView.setVisibility(View.VISIBLE);
		editorbgView.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
	}

	private void editorOut() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.right_out);
		// The animation is started before the view is set to GONE.
		editorView.startAnimation(anim);
		editorView.setVisibility(View.GONE);
		editorbgView.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out));
		editorbgView.setVisibility(View.GONE);
	}

	private void editorGone() {
		editorView.setVisibility(View.GONE);
		editorbgView.setVisibility(View.GONE);
	}

	/**
	 * Wires the buttons and fills the cover page from travelEntity and userEntity, so both must be
	 * non-null before this runs, as onCreate ensures.
	 */
	private void initView() {
		findViewById(R.id.detail_back_ImageButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
										BrowserMinePageActivity.this.finish();
					}
				});

		detail_share_ImageButton.setOnClickListener(shareListener);

		// The bottom-left button closes the activity, the same as the back button.
		findViewById(R.id.mineDetailBottomLeftBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Toggles the editor panel based on its current visibility.
		findViewById(R.id.mineBottomMoreBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editorView.getVisibility() == View.VISIBLE) {
							editorOut();
						} else {
							editorIn();
						}
					}
				});
		commentLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("commenttrace", "commentItemLinears   %%%%%% ======  ");
				// Guests get the login dialog; logged-in users open the comment screen for this
				// travel id.
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				} else {
					Intent intent = new Intent(BrowserMinePageActivity.this, TravelCommentActivity.class);
					intent.putExtra("travelId", travelEntity.getId());
					startActivity(intent);
				}

			}
		});
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int windowWidth = wm.getDefaultDisplay().getWidth();
		// The cover is requested as a square 20 px narrower than the window. For example, a window
		// 1080 wide gives a 1060 x 1060 image URL, while the view itself uses MATCH_PARENT width
		// and a height of 1060.
		int width = windowWidth - 20;
		int height = width;
		detail_cover_ImageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		// The placeholder drawable is shown until the asynchronous load from the converted URL
		// finishes.
		detail_cover_ImageView.setImageResource(R.drawable.home_list_image_bg);
		String imageUrl = ImageUtils.converImageUrl(width, height,
				"f", travelEntity.getCover());
		detail_cover_ImageView.setImageUrl(imageUrl, mHandler);
		detail_title_TextView.setText(travelEntity.getTitle());
		detail_usericon_ImageLoadView.setImageUrl(userEntity.getFace(),
				mHandler);
		detail_usericon_ImageLoadView
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		StringBuffer buffer = new StringBuffer();
		// Builds the header: user name, then cTime (seconds, multiplied by 1000 for milliseconds)
		// formatted as a date, then "[N天M图]" with the day count and photo count.
		String authorTimeCountText = buffer
				.append(userEntity.getName())
				.append("  ")
				.append(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(
						travelEntity.getcTime()).longValue() * 1000))
				.append("  ").append("[").append(travelEntity.getDayCount())
				.append("天").append(travelEntity.getPhotoCount()).append("图]").toString();
		detail_author_time_count_TextView.setText(authorTimeCountText);
		StringBuffer buffer2 = new StringBuffer();
		// Second summary line: read, like and comment counts, each after a two-space separator.
		buffer2.append("浏览 ").append(travelEntity.getReadCount()).append("  ")
				.append("称赞 ").append(travelEntity.getRecommendCount())
				.append("  ").append("评论 ")
				.append(travelEntity.getCommentCount()).append("  ");
		detail_browser_comment_zan_TextView.setText(buffer2.toString());
		// Tapping the show button or the cover flips to the next flipper child with the up
		// animations.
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

		// 列表滚动监听
		detail_ListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Work happens only when scrolling stops, not on every onScroll call.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					// This query covers all states ordered by row, so the last visible position is
					// looked up in this list; the size check keeps an out-of-range position from
					// throwing.
					ArrayList<RecordEntity> recordlist = recordDAO.query(null,
							"travelId = ? order by row asc", new String[] { preferenceDAO
							.getLastEditTravelId() }, null);
					int Scrollposition = detail_ListView.getLastVisiblePosition();
					if(Scrollposition < recordlist.size()){
					RecordEntity entity = recordlist.get(Scrollposition);
					Rowposition = entity.getRow();
						Log.d("scrolltrace", "entity.getInfo()  ==  "+entity.getInfo());
						Log.d("scrolltrace", "Scrollposition  ==  "+Scrollposition);
						Log.d("scrolltrace", "Rowposition  ==  "+Rowposition);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		findViewById(R.id.addImageButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			IsBrowser = getIntent().getBooleanExtra("isbrowser",false);
		detailAdapter.setIsBrowser(IsBrowser);

	}

	/**
	 * A tap on the panel closes it. The four entries start their editor screens without extras,
	 * and both browser-page controls are hidden.
	 */
	private void initEditorView() {
		editorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editorOut();
			}
		});
		findViewById(R.id.editorSetCoverTextView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BrowserMinePageActivity.this,EditTravelCoverActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorSetTitleTextView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BrowserMinePageActivity.this,EditTravelTitleActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorAddTextView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BrowserMinePageActivity.this,AddPhotoListActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorRelateTextview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BrowserMinePageActivity.this,RelatedPhotoActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorBrowserPageImageButton).setVisibility(
				View.GONE);
		findViewById(R.id.editorBrowserPageTextview)
				.setVisibility(View.GONE);
	}

	/**
	 * Runs on httpManager's thread and asks the service for the journal's records. The remote list
	 * replaces local data only when no local row has state 1, 2 or 3. For example, with none
	 * locally and 7 remote records, every local row for the travel is deleted, the 7 are inserted,
	 * re-read by row order, and posted to the adapter. Any exception ends the task and leaves the
	 * adapter unchanged.
	 */
	private void initData() {
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<RecordEntity> recordList = service
							.invokeRecords(preferenceDAO.getSessionId(),
									travelEntity.getId(),
									"1");
					// 判断本地是否存在
					ArrayList<RecordEntity> localList = recordDAO
							.query(null, "travelId = ? and state in( ? , ? , ? )",
									new String[] { travelEntity.getId(), "1", "2", "3"}, null);
					if (localList.size() == 0 && recordList.size() > 0) {
						// Deleting first keeps leftover rows for this travel from mixing with the
						// inserted ones.
						recordDAO.delete("travelId = ?",	new String[] { travelEntity.getId() });
						recordDAO.insert(recordList);
						 // The re-query uses the preference travel id, which onCreate has already
						 // set to the server id when only a local id matched.
						 recordList = recordDAO.query(null,
									"travelId = ? order by row asc", new String[] { preferenceDAO
													.getLastEditTravelId() }, null);
						// The data source is replaced and the notify call made together on the UI
						// thread.
						final ArrayList<RecordEntity> shownList = recordList;
						RecordList = recordList;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								detailAdapter.setDataSource(shownList);
								detailAdapter.notifyDataSetChanged();

							}
						});
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sharing is allowed only when the journal's status is "2"; any other status shows a toast.
	 * When allowed, the id, author name, title and cover are passed to ShareActivity.
	 */
	private OnClickListener shareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!travelEntity.getStatus().equals("2"))
				ToastUtil.show(BrowserMinePageActivity.this, "未发布纪念册不能分享");
			else {
				Intent i = new Intent(BrowserMinePageActivity.this,
						ShareActivity.class);
				if (travelEntity != null) {
					i.putExtra("travelId", travelEntity.getId());
					i.putExtra("travelUserName", travelEntity.getUserName());
					i.putExtra("travelTitle", travelEntity.getTitle());
					i.putExtra("travelImg", travelEntity.getCover());
					startActivity(i);
				}
			}
		}
	};

}
