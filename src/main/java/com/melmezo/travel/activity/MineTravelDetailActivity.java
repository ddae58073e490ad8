/*
 * Shows the detail screen of the travel log whose id the preferences hold as the last edited
 * travel, and lets its owner edit it, like it and comment on it. onCreate loads that travel and
 * the logged-in user from the local database, and initView and initEditorView wire the screen and
 * create the three adapters. It then either opens a photo dialog or calls initData, which fetches
 * records, likes and comments on httpManager and posts each result to mHandler for the UI thread.
 * onResume reloads the records from the database on every return and appends any pending comment
 * held in preferences. Liking only changes local state and the views.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.PhotoDialog;

import java.util.ArrayList;

/**
 * 我的游记详情
 */
public class MineTravelDetailActivity extends BaseActivity {

	/**
	 * 游记作者 日期 天数及照片总数
	 */
	private TextView detail_author_time_count_TextView;

	/**
	 * 浏览 评论 赞
	 */
	private TextView detail_browser_comment_zan_TextView;

	/**
	 * 标题
	 */
	private TextView detail_title_TextView;

	/**
	 * 向下按钮
	 */
	private ImageButton detail_show_ImageButton;

	/**
	 * 分享按钮
	 */
	private ImageButton detail_share_ImageButton;

	/**
	 * 用户头像
	 */
	private ImageLoadView detail_usericon_ImageLoadView;

	/**
	 * 封面
	 */
	private ImageLoadView detail_cover_ImageView;

	/**
	 * 游记详情
	 */
	private ListView detail_ListView;

	/**
	 * 游记编辑View
	 */
	private RelativeLayout editorView;

	/**
	 * Bottom action bars: commentLinear opens the comment screen and zanLinear toggles the like,
	 * both only after a login check.
	 */
	private LinearLayout commentLinear;
	private LinearLayout zanLinear;
	private LinearLayout shareLinear;

	/**
	 * 评论 赞 数量
	 */
	private TextView commentCountTextView;
	private TextView zanCountTextView;

	/**
	 * 赞列表 评论列表
	 */
	private ImageButton zanCountImageButton;
	/**
	 * Like grid and comment list, each with a header count; initView hides each pair when its
	 * count is empty or "0".
	 */
	private TextView zanGridCountTextView;
	private GridView zanUserGridView;
	private TextView commentListCountTextView;
	private ListView commentListView;

	/**
	 * Switched by showNext from the show button or the cover; onResume forces child 1 on every
	 * resume.
	 */
	private ViewFlipper detail_root_ViewFlipper;

	/**
	 * Remote calls; initData runs them only inside httpManager tasks, never on the UI thread.
	 */
	private TravelService service;

	private TravelDAO travelDAO;
	private UserDAO userDAO;
	private RecordDAO recordDAO;
	/**
	 * Supplies the last edited travel id, the login user id, the session id, the login flag and a
	 * pending comment.
	 */
	private CommonPreferenceDAO preferenceDAO;

	/**
	 * 当前的游记数据
	 */
	private TravelEntity travelEntity;

	/**
	 * Author row loaded in initView by login user id, used for the name and avatar in the header.
	 */
	private UserEntity userEntity;

	/**
	 * 是否已经赞过该文章
	 */
	private boolean isZaned;

	/**
	 * Order matters: views are bound first, initView creates the adapters that onResume and
	 * initData cast, and onResume runs after this method returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_travel_detail);
		detail_author_time_count_TextView = (TextView) this
				.findViewById(R.id.detail_author_time_count_TextView);
		detail_browser_comment_zan_TextView = (TextView) this
				.findViewById(R.id.detail_browser_comment_zan_TextView);
		detail_title_TextView = (TextView) this
				.findViewById(R.id.detal_title_TextView);
		detail_show_ImageButton = (ImageButton) this
				.findViewById(R.id.detail_show_ImageButton);
		detail_share_ImageButton = (ImageButton) this
				.findViewById(R.id.detail_share_ImageButton);
		detail_usericon_ImageLoadView = (ImageLoadView) this
				.findViewById(R.id.detail_usericon_ImageLoadView);
		detail_cover_ImageView = (ImageLoadView) this
				.findViewById(R.id.detail_cover_ImageLoadView);
		detail_root_ViewFlipper = (ViewFlipper) this
				.findViewById(R.id.detail_root_ViewFlipper);
		detail_ListView = (ListView) this.findViewById(R.id.detail_ListView);
		editorView = (RelativeLayout) this.findViewById(R.id.editorView);

		commentLinear = (LinearLayout) this.findViewById(R.id.commentLinear);
		zanLinear = (LinearLayout) this.findViewById(R.id.zanLinear);
		shareLinear = (LinearLayout) this.findViewById(R.id.shareLinear);

		commentCountTextView = (TextView) this
				.findViewById(R.id.commentCountTextView);

		zanCountTextView = (TextView) this.findViewById(R.id.zanCountTextView);

		zanCountImageButton = (ImageButton) this
				.findViewById(R.id.zanCountImageButton);

		zanGridCountTextView = (TextView) this
				.findViewById(R.id.zanGridCountTextView);
		zanUserGridView = (GridView) this.findViewById(R.id.zanUserGridView);

		commentListCountTextView = (TextView) this
				.findViewById(R.id.commentListCountTextView);
		commentListView = (ListView) this.findViewById(R.id.commentListView);

		service = new TravelService();
		travelDAO = new TravelDAO(this);
		userDAO = new UserDAO(this);
		recordDAO = new RecordDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		// Dropping any stale pending comment here keeps onResume from appending it to the new,
		// empty comment list.
		preferenceDAO.removeLatestCommentEntity();
		// get(0) throws IndexOutOfBoundsException when no travel row matches the stored id.
		travelEntity = travelDAO.query(null, "id = ?",
				new String[] { preferenceDAO.getLastEditTravelId() }, null)
				.get(0);
		// 本地照片和文字记录的数量
		int recordCount = recordDAO
				.query(null, "travelId = ? and type in (?,?)",
						new String[] { preferenceDAO.getLastEditTravelId(),
								"photo", "text" }, null).size();
		initView();
		initEditorView();

		// 未完成状态且本地没有照片和文字记录时弹出图片编辑框
		if (travelEntity.getState() == 1 && recordCount == 0) {
			// initData is skipped on this path, so no remote records, likes or comments are
			// fetched; onResume still shows local records.
			new PhotoDialog(this).show();
		} else {
			initData();
		}
	}

	@Override
	protected void onResume() {
		// Each resume returns the flipper to child 1, whatever child was shown before.
		detail_root_ViewFlipper.setDisplayedChild(1);
		// 获取最新的评论实体数据
		CommentEntity commentEntity = preferenceDAO.getLatestCommentEntity();
		// A pending comment is appended once, the list height is recomputed and the entry is
		// removed from preferences, so a later resume does not add it again.
		if (commentEntity != null) {
			CommentAdapter commentAdapter = (CommentAdapter) commentListView
					.getAdapter();
			commentAdapter.addItem(commentEntity);
			commentAdapter.notifyDataSetChanged();
			// 计算纠正listview高度
			invalidateListView(commentListView);
			preferenceDAO.removeLatestCommentEntity();

			// Both views are shown even if initView hid them for a zero count; the counts come
			// from the adapter size, not from travelEntity.
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText("评论过 "
					+ commentAdapter.getCount());
			commentCountTextView.setText(commentAdapter.getCount() + "");
		}
		// 每次onResume都要从数据库中读取最新的数据
		TravelDetailListAdapter adapter = (TravelDetailListAdapter) detail_ListView
				.getAdapter();
		// 根据当前游记ID 获取所有记录
		ArrayList<RecordEntity> recordEntity = recordDAO.query(null,
				"travelId = ? order by row asc",
				new String[] { preferenceDAO.getLastEditTravelId() }, null);
		// Reloading here picks up records changed by the edit screens; the order is set inside the
		// selection string as row ascending.
		adapter.setDataSource(recordEntity);
		adapter.notifyDataSetChanged();

		super.onResume();
	}

	@Override
	protected void onStop() {
		// Hiding the editor panel and closing the plus view means a return to this screen shows
		// both closed.
		super.onStop();
		findViewById(R.id.editorView).setVisibility(View.GONE);
		CommonPlusxView plusView = (CommonPlusxView) findViewById(R.id.commonBottomPlus);
		plusView.close();
	}

	/**
	 * Wires every listener, fills the header from travelEntity and userEntity, and creates the
	 * detail, like and comment adapters with empty lists that later code fills.
	 */
	private void initView() {

		findViewById(R.id.detail_back_ImageButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.mineDetailBottomLeftBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.mineBottomMoreBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On hide the slide-out starts before GONE; on show VISIBLE is set first
						// so the slide-in animation is visible.
						if (editorView.getVisibility() == View.VISIBLE) {
							Animation animation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.right_out);
							editorView.startAnimation(animation);
							editorView.setVisibility(View.GONE);
						} else {
							Animation animation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.left_in);
							editorView.setVisibility(View.VISIBLE);
							editorView.startAnimation(animation);
						}
					}
				});

		commentLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login the dialog is shown and no comment screen opens.
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				} else {
					// 跳转到评论页
					Intent intent = new Intent(MineTravelDetailActivity.this,
							ReplyTypeActivity.class);
					// The reply screen gets the user type tag and this travel's id as extras.
					intent.putExtra(ReplyTypeActivity.TYPE_TAG, ReplyTypeActivity.USER_TYPE);
					intent.putExtra("travelId", travelEntity.getId());
					startActivity(intent);
				}
			}
		});

		zanLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				} else {
					// 切换赞状态
					ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
							.getAdapter();
					// The like toggle is applied only locally: the count is stored as a string,
					// parsed, moved by one and written back, and the current user is appended to
					// the grid. Integer.valueOf throws if the stored count is empty or not a
					// number. An empty count is read as 0 when liking.
					if (!isZaned) {
						zanGridCountTextView.setVisibility(View.VISIBLE);
						zanUserGridView.setVisibility(View.VISIBLE);
						zanCountImageButton
								.setImageResource(R.drawable.zan3);
						int recommentCount = (TextUtils.isEmpty(travelEntity
								.getRecommendCount()) ? 0 : Integer.valueOf(
								travelEntity.getRecommendCount()).intValue()) + 1;
						travelEntity.setRecommendCount(new StringBuffer()
								.append(recommentCount).toString());
						zanGridCountTextView.setText(new StringBuffer().append(
								"称赞过 ").append(recommentCount));
						zanCountTextView.setText(new StringBuffer()
								.append(recommentCount));
						ArrayList<UserEntity> userList = userDAO.query(null,
								"id = ?", new String[] { preferenceDAO
										.getLoginUserId() }, null);
						// The current user is appended to the grid only if their row exists
						// locally, though the count is raised either way.
						if (userList.size() > 0) {
							UserEntity userEntity = userList.get(0);
							ZansUserEntity zanUserEntity = new ZansUserEntity();
							zanUserEntity.setId(userEntity.getId());
							zanUserEntity.setUserName(userEntity.getName());
							zanUserEntity.setUserFace(userEntity.getFace());
							zanUserEntity.setcTime(System.currentTimeMillis()
									+ "");
							zanUserEntity.setTravelId(travelEntity.getId());
							adapter.addItem(zanUserEntity);
						}
					} else {
						zanCountImageButton.setImageResource(R.drawable.zan1);
						// Unliking removes the last grid entry, the position where a like appends
						// the current user.
						adapter.getDataSource().remove(adapter.getCount() - 1);

						int recommentCount = Integer.valueOf(
								travelEntity.getRecommendCount()).intValue() - 1;
						travelEntity.setRecommendCount(new StringBuffer()
								.append(recommentCount).toString());
						zanGridCountTextView.setText(new StringBuffer().append(
								"称赞过 ").append(recommentCount));
						zanCountTextView.setText(new StringBuffer()
								.append(recommentCount));
					}

					// The grid height is set from the new item count before the adapter is
					// notified.
					invalidateZanUserGrid();
					adapter.notifyDataSetChanged();
					// isZaned starts false for each new activity and is flipped only here, so it
					// is never read from the server.
					isZaned = (isZaned ? false : true);
				}
			}
		});

		// 计算封面显示高度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int windowWidth = wm.getDefaultDisplay().getWidth();
		// Cover height is four fifths of the width minus 20, plus 1; for a 720 wide screen (700 *
		// 4) / 5 + 1 = 561.
		int height = (windowWidth - 20) * 4 / 5 + 1;
		// get(0) throws IndexOutOfBoundsException when no user row matches the login user id.
		userEntity = userDAO
				.query(null, "id = ?",
						new String[] { preferenceDAO.getLoginUserId() }, null)
				.get(0);
		detail_cover_ImageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, height));
		// The placeholder stays until the image from the URL is loaded through mHandler.
		detail_cover_ImageView.setImageResource(R.drawable.home_list_image_bg);
		// The cover URL is sized to the same width minus 20 and computed height as the view.
		String imageUrl = ImageUtils.converImageUrl(windowWidth - 20, height,
				"f", travelEntity.getCover());
		detail_cover_ImageView.setImageUrl(imageUrl, mHandler);
		detail_title_TextView.setText(travelEntity.getTitle());
		detail_usericon_ImageLoadView.setImageUrl(userEntity.getFace(),
				mHandler);
		detail_usericon_ImageLoadView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// 作者 时间 天数 照片总数
		String authorTimeCountText = new StringBuffer()
				.append(userEntity.getName())
				.append("  ")
				.append(StringUtils
						.convertSecondsToYYMMDDString(Long
								.valueOf(travelEntity.getcTime()).longValue() * 1000))
				.append("  ")
				.append("[")
				.append(travelEntity.getDayCount())
				.append("天")
				.append(travelEntity.getPhotoCount())
				.append("图]")
				.toString();
		// The text joins the name, the date from cTime taken as seconds and times 1000 to
		// milliseconds, then days and photos, e.g. 3 days and 12 photos give [3天12图]; Long.valueOf
		// throws if cTime is not numeric.
		detail_author_time_count_TextView.setText(authorTimeCountText);
		// Counts are appended as stored strings, so a null field shows as "null".
		String browserZanComment = new StringBuffer().append("浏览 ")
				.append(travelEntity.getReadCount()).append("  ").append("称赞 ")
				.append(travelEntity.getRecommendCount()).append("  ")
				.append("评论 ").append(travelEntity.getCommentCount())
				.append("  ").toString();
		detail_browser_comment_zan_TextView.setText(browserZanComment);
		// The show button and the cover both advance the flipper with the same up animations.
		detail_show_ImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detail_root_ViewFlipper.setInAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_in));
				detail_root_ViewFlipper.setOutAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_out));
				detail_root_ViewFlipper.showNext();
			}
		});
		detail_cover_ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detail_root_ViewFlipper.setInAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_in));
				detail_root_ViewFlipper.setOutAnimation(AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.up_out));
				detail_root_ViewFlipper.showNext();
			}
		});

		// Starts empty; onResume and initData replace its data source.
		detail_ListView.setAdapter(new TravelDetailListAdapter(
				getApplicationContext(), new ArrayList<RecordEntity>(),
				mHandler));
		detail_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TravelDetailListAdapter adapter = (TravelDetailListAdapter) detail_ListView
								.getAdapter();
						RecordEntity recordEntity = adapter
								.getDataSource().get(position);
						// Record type 7 opens the text editor and type 6 the photo editor, each
						// with the record id; other types do nothing on click.
						if (recordEntity.getRecordType() == 7) {
							Intent intent = new Intent(
									MineTravelDetailActivity.this,
									TextEditActivity.class);
							intent.putExtra("recordId", recordEntity.getId());
							startActivity(intent);
						} else if (recordEntity.getRecordType() == 6) {
							Intent intent = new Intent(
									MineTravelDetailActivity.this,
									PhotoEditActivity.class);
							intent.putExtra("recordId", recordEntity.getId());
							startActivity(intent);
						}
					}
				});

		zanCountTextView.setText(travelEntity.getRecommendCount());
		commentCountTextView.setText(travelEntity.getCommentCount());
		ZansUserGridAdapter zanAdapter = new ZansUserGridAdapter(
				getApplicationContext(), new ArrayList<ZansUserEntity>(),
				mHandler);
		zanUserGridView.setAdapter(zanAdapter);

		// The user home screen is opened with no extras, so the tapped position is not passed on.
		zanUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MineTravelDetailActivity.this,
						UserHomeActivity.class);
				startActivity(intent);
			}
		});

		CommentAdapter commentAdapter = new CommentAdapter(this,
				new ArrayList<CommentEntity>(), mHandler);
		commentListView.setAdapter(commentAdapter);

		// The header uses travelEntity's stored count, which can differ from the number of users
		// loaded into the grid.
		if (TextUtils.isEmpty(travelEntity.getRecommendCount())
				|| travelEntity.getRecommendCount().equals("0")) {
			zanGridCountTextView.setVisibility(View.GONE);
			zanUserGridView.setVisibility(View.GONE);
		} else {
			zanGridCountTextView.setVisibility(View.VISIBLE);
			zanUserGridView.setVisibility(View.VISIBLE);
			zanGridCountTextView.setText(new StringBuffer().append("称赞过  ")
					.append(travelEntity.getRecommendCount()).toString());
		}

		// Same rule as the like grid: an empty or "0" comment count hides the header and the list.
		if (TextUtils.isEmpty(travelEntity.getCommentCount())
				|| travelEntity.getCommentCount().equals("0")) {
			commentListCountTextView.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
		} else {
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText(new StringBuffer().append("评论过  ")
					.append(travelEntity.getCommentCount()).toString());
		}

		findViewById(R.id.addImageButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Tapping the panel itself slides it out; each of the three options opens its screen with no
	 * extras.
	 */
	private void initEditorView() {
		findViewById(R.id.editorView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation animation = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.right_out);
						editorView.startAnimation(animation);
						editorView.setVisibility(View.GONE);
					}
				});
		findViewById(R.id.editorSetCoverTextView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MineTravelDetailActivity.this,
								EditTravelCoverActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorSetTitleTextView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MineTravelDetailActivity.this,
								EditTravelTitleActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.editorAddTextView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MineTravelDetailActivity.this,
								AddPhotoListActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Starts three independent tasks on httpManager; they may finish in any order, and each
	 * touches adapters only in the block it posts to mHandler.
	 */
	private void initData() {
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				TravelDetailListAdapter adapter = (TravelDetailListAdapter) detail_ListView
						.getAdapter();
				// Remote records are stored locally and then read back by the last edited id, so
				// the list shows the database order by row, not the server order.
				ArrayList<RecordEntity> recordList = service.invokeRecords(
						preferenceDAO.getSessionId(), travelEntity.getId(), "1");
				// 插入数据库
				recordDAO.insert(recordList);
				// 根据当前游记ID 获取所有记录
				recordList = recordDAO.query(null,
						"travelId = ? order by row asc",
						new String[] { preferenceDAO.getLastEditTravelId() },
						null);
				// The data source is replaced and notifyDataSetChanged runs only in the posted
				// block, since adapter views may only be touched on the UI
				// thread.
				final ArrayList<RecordEntity> loadedList = recordList;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TravelDetailListAdapter adapter = (TravelDetailListAdapter) detail_ListView
								.getAdapter();
						adapter.setDataSource(loadedList);
						adapter.notifyDataSetChanged();
						// Each item is measured with spec 0, which is UNSPECIFIED, and given 28
						// extra; with 3 items 100 tall and divider 2, 3 * 128 + 2 * 2 = 388.
						int totalHeight = 0;
						for (int i = 0; i < adapter.getCount(); i++) {
							View listItem = adapter.getView(i, null,
									detail_ListView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight() + 28;
						}
						ViewGroup.LayoutParams params = detail_ListView
								.getLayoutParams();
						params.height = totalHeight
								+ (detail_ListView.getDividerHeight() * (adapter
										.getCount() - 1));
						detail_ListView.setLayoutParams(params);
					}
				});

			}
		});

		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// Likes are fetched with empty first and third arguments and only this travel's
				// id.
				final ArrayList<ZansUserEntity> zansUserList = service
						.invokeZans("", travelEntity.getId(), "");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
								.getAdapter();
						adapter.setDataSource(zansUserList);
						adapter.notifyDataSetChanged();
						// The grid height must follow the new item count, because the height is
						// set explicitly, not by wrap.
						invalidateZanUserGrid();
					}
				});
			}
		});

		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// Comments for this travel fill the list, whose height invalidateListView then
				// recomputes.
				final ArrayList<CommentEntity> commentList = service
						.invokeComments(travelEntity.getId(), "");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CommentAdapter adapter = (CommentAdapter) commentListView
								.getAdapter();
						adapter.setDataSource(commentList);
						adapter.notifyDataSetChanged();
						invalidateListView(commentListView);
					}
				});
			}
		});
	}

	/**
	 * Sets the grid height to 40 per row for 8 columns, rounding rows up; 17 users give 2 full
	 * rows plus 1 partial, so 3 rows and 120, and an empty grid gets height 0.
	 */
	private void invalidateZanUserGrid() {
		ZansUserGridAdapter adapter = (ZansUserGridAdapter) zanUserGridView
				.getAdapter();
		int cols = 8;
		int row = adapter.getCount() / cols;
		row = (adapter.getCount() % cols != 0 ? row + 1 : row);
		ViewGroup.LayoutParams params = zanUserGridView.getLayoutParams();
		params.height = zanUserGridView.getMeasuredHeight();
		params.height = row * 40;
		zanUserGridView.setLayoutParams(params);
	}

}
