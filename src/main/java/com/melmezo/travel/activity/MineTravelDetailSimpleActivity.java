/*
 * Shows one travel for its owner to view and edit, chosen by the last-edited travel id kept in
 * CommonPreferenceDAO rather than by the intent. onCreate resolves the travel and user, then
 * initView and initEditorView wire the header, list and slide-in editor menu, and initData fetches
 * records from TravelService through httpManager, storing them only when none exist locally. Each
 * onResume rereads the travel, reloads recordList from RecordDAO, scrolls to a just-inserted
 * record and recomputes the static Rowposition. recordList is shared by the adapter, jumpRecord,
 * updatePosition and getLocalPictureUrls, so it must be loaded before they run.
 */
package com.melmezo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.update.TravelUpdateService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.DeleteTravelDialog;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.MineTravelDragListView;
import com.melmezo.travel.views.PhotoDialog;
import com.melmezo.travel.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MineTravelDetailSimpleActivity extends BaseActivity {

	/**
	 * True from the end of initView until onDestroy; being static, it is shared by every instance
	 * of this screen.
	 */
	public static boolean isMineEdit = false;

	private RecordDAO recordDAO;

	private TextView detail_author_time_count_TextView;

	private TextView detail_browser_comment_zan_TextView;

	private TextView detail_title_TextView;

	private ImageButton detail_show_ImageButton;

	private ImageButton detail_share_ImageButton;

	private ImageButton zanCountImageButton;

	private ImageLoadView detail_usericon_ImageLoadView;

	private ImageLoadView detail_cover_ImageView;

	private ViewFlipper detail_root_ViewFlipper;

	private MineTravelDragListView detail_ListView;

	private RelativeLayout editorView;

	private RelativeLayout editorbgView;

	private TextView publicTextView;

	private RelativeLayout firstprompt;

	private RelativeLayout firstpromptView;

	private TravelService service;

	private TravelDetailListAdapter detailAdapter;

	private TravelEntity travelEntity;

	private TravelDAO travelDAO;

	private ArrayList<RecordEntity> recordList;

	private boolean isZaned;

	private LoadingDialog loadingDialog;

	/**
	 * Set by the cover, related-photo and browse-page editor buttons before they start another
	 * screen; the next onResume clears it and, if the travel has content, slides the editor menu
	 * back in after 500 ms.
	 */
	private boolean openState;

	private UserEntity userEntity;

	/**
	 * Taken from the "position" extra, 0 if absent; the delete button lowers it by one but never
	 * below 0.
	 */
	private int position;

	private CommonPreferenceDAO preferenceDAO;

	private UserDAO userDAO;

	private SharedPreferences promptSharedPreferences;

	private boolean ifShowPrompt;

	/**
	 * Created on the first share and then reused by both the share button and the editor menu's
	 * share entry.
	 */
	private ShareDialog shareDialog;

	private CommonPlusxView commonPlusxView;

	/**
	 * True when the logged-in user id equals the travel's owner id; handed to the adapter in
	 * initView.
	 */
	private boolean isSelf = false;
	private boolean isMove = false;

	/**
	 * 开篇图
	 */
	private ImageView promptImageView;

	/**
	 * The travel id comes from preferences, not from the intent; if no travel row matches it as
	 * either id or localId, the screen finishes before any view is wired, so initView and the rest
	 * never see a null travel.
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
		detail_ListView = (MineTravelDragListView) findViewById(R.id.detail_ListView);

		editorView = (RelativeLayout) findViewById(R.id.editorView);
		editorbgView = (RelativeLayout) findViewById(R.id.editorbgView);
		zanCountImageButton = (ImageButton) findViewById(R.id.zanCountImageButton);
		firstprompt = (RelativeLayout) findViewById(R.id.firstprompt);
		firstpromptView = (RelativeLayout) findViewById(R.id.firstpromptView);
		promptImageView = (ImageView) findViewById(R.id.promptImageView);
		detailAdapter = new TravelDetailListAdapter(this, new ArrayList<RecordEntity>(), mHandler);
		detail_ListView.setAdapter(detailAdapter);
		loadingDialog = new LoadingDialog(this);

		service = new TravelService();

		travelDAO = new TravelDAO(this);
		userDAO = new UserDAO(this);
		recordDAO = new RecordDAO(this);

		preferenceDAO = new CommonPreferenceDAO(this);
		
		
		preferenceDAO.removeLatestCommentEntity();

		position = getIntent().getIntExtra("position", 0);

		L.i("MineTravelDetailSimpleActivity", "getLastEditTravelId: " + preferenceDAO.getLastEditTravelId());

		// A travel found only by localId gets its id written back as the last-edited id, because
		// onResume, refreshFromDb and the share paths all query "id = ?" with that stored value
		// and would otherwise find nothing.
		travelEntity = travelDAO.getOne(null, "id = ?", new String[] { preferenceDAO.getLastEditTravelId() });

		if (travelEntity == null) {
			travelEntity = travelDAO.getOne(null, "localId = ?", new String[] { preferenceDAO.getLastEditTravelId() });

			if (travelEntity == null) {
				finish();
				return;
			} else {
				preferenceDAO.setLastEditTravelId(travelEntity.getId());
			}
		}

		// May be null; initView then leaves the avatar unset and shows an empty author name.
		userEntity = userDAO.getOne(null, "id = ?", new String[] { preferenceDAO.getLoginUserId() });

		// initView must run first: it assigns commonPlusxView, which refreshFromDb in the
		// following onResume uses, and it sets isSelf on the adapter.
		initView();
		initEditorView();
		initData();

	}
	
	
	/**
	 * 初始化首次启动的提示
	 */
	public void initFirstPrompt() {
		// Activity.MODE_PRIVATE is an int, so this call resolves to the framework
		// getSharedPreferences(String, int), not to the private (String, boolean) method below.
		promptSharedPreferences = getSharedPreferences("promptSharedPreferences", Activity.MODE_PRIVATE);
		// The key defaults to true, so the guide shows until the user taps it away once.
		ifShowPrompt = promptSharedPreferences.getBoolean("showprompt", true);
		
		if (ifShowPrompt) 
		{
			firstprompt.setVisibility(View.VISIBLE);
			firstpromptView.setVisibility(View.VISIBLE);
			// The guide bitmap is decoded only to learn its height for placing the overlay.
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.guide_travel3); // 获得图片
			int imageheight = bmp.getHeight();// 图片高度

			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenHeight = display.getHeight();
			
			int dividerPosition=0;
			// Before the list has laid out any row there is no first child, and the anchor stays
			// 0.
			if (detail_ListView.getChildAt(0) != null) {
				dividerPosition = detail_ListView.getChildAt(0).getBottom();
			}
			// The image is lifted by three eighths of its height above the first row's bottom:
			// with the bottom at 600 px and a 400 px image the top padding is 600 - 150 = 450;
			// with no row laid out it is -150.
			int imagePosition = dividerPosition - imageheight * 3 / 8;
			
			firstpromptView.setPadding(0, imagePosition, 0, 0);
		}

		// The listener is set even when the guide is hidden; this method runs more than once (from
		// refreshFromDb and initData), and each run reads the stored flag again, so a dismissed
		// guide stays hidden.
		firstpromptView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				firstprompt.setVisibility(View.INVISIBLE);
				firstpromptView.setVisibility(View.INVISIBLE);
				SharedPreferences.Editor editor = promptSharedPreferences.edit();
				editor.putBoolean("showprompt", false);
				editor.commit();

			}
		});
	}
	


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The travel as stored, with what its editing screens changed (title, cover, privacy).
		travelEntity = travelDAO.getOne(null, "id = ?", new String[] { preferenceDAO.getLastEditTravelId() });

		// Counts local photo and text records of any state; the travel's own photo and text counts
		// come as strings and are added to it.
		int count = recordDAO.query(null, "travelId = ? and type in (?,?)",
				new String[] { preferenceDAO.getLastEditTravelId(), "photo",
						"text" }, null).size();
		
		// Integer.valueOf throws if either count is not a decimal string. With 0 local records and
		// counts "3" and "0" the total is 3, so the list is shown; only a total of 0 brings up the
		// PhotoDialog.
		int remoteCount=Integer.valueOf(travelEntity.getPhotoCount())+Integer.valueOf(travelEntity.getTextCount());
		if (count+remoteCount == 0) {
			new PhotoDialog(this).show();
		} else {
			// Child 1 of the flipper holds the record list.
			detail_root_ViewFlipper.setDisplayedChild(1);
			if (openState) {
				// Cleared before posting, so the editor reopens only once per return from the
				// screen that set the flag.
				openState = false;

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						editorIn();
					}
				}, 500);
			}
		}
		// The order matters: jumpRecord and updatePosition read the recordList that refreshFromDb
		// loads. updatePosition waits until the list has been laid out.
		refreshFromDb();
		jumpRecord();
		detail_ListView.post(new Runnable() {
			public void run() {
				updatePosition();
			}
		});
	}

	public void refreshFromDb() {
		// Records with state 3 are left out, and ordering by row then pos gives the order the
		// adapter shows.
		recordList = recordDAO.query(null, "travelId = ? and state <> ? order by row asc, pos asc",
				new String[] { preferenceDAO.getLastEditTravelId(), "3" }, null);
		// The plus view receives the set of non-empty time values before the adapter swaps its
		// data.
		commonPlusxView.setLocalPictureUrls(getLocalPictureUrls());
		detailAdapter.setDataSource(recordList);
		detailAdapter.notifyDataSetChanged();
		
		// Waits 800 ms so the list has laid out its first row, which initFirstPrompt measures to
		// place the guide.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initFirstPrompt();
			}
		}, 800);
	}

	/**
	 * Scrolls the list so the record added last sits a third of the way down the screen: on a 1920
	 * px tall display that is 640 px from the top.
	 */
	private void jumpRecord() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();

		int y = screenHeight / 3;

		String recordId = preferenceDAO.getLastInsertRecordId();

		// The stored id is cleared before the search, so the jump is tried only once even when the
		// record is not in recordList.
		if (!TextUtils.isEmpty(recordId)) {
			preferenceDAO.clearLastInsertRecordId();
			if (recordId != null) {
				try {
					if (null != recordList && recordList.size() > 0) {
						int pos = -1;
						// Linear search by id; a record with a null id throws inside the loop, and
						// the catch below only prints it.
						for (int i = 0; i < recordList.size(); i++) {
							if (recordList.get(i).getId().equals(recordId)) {
								pos = i;
								break;
							}
						}

						// Only a found record switches the flipper to the list and moves it.
						if (-1 != pos) {
							detail_root_ViewFlipper.setDisplayedChild(1);
							detail_ListView.setSelectionFromTop(pos, y);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The editor menu is hidden without the slide-out animation and the plus view is closed; a
	 * flag set in openState can still slide the menu back in on the next onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		editorGone();

		commonPlusxView.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isMineEdit = false;

		// TravelUpdateService is started each time this screen is destroyed, including after
		// onCreate finishes early for an unknown travel.
		startService(new Intent(getApplicationContext(), TravelUpdateService.class));
	}

	/**
	 * 展现 操作界面
	 */
	private void editorIn() {
		// Slides the menu in from the left and fades in its backdrop; editorOut and editorGone
		// hide both views together.
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
		editorView.setVisibility(View.VISIBLE);
		editorView.startAnimation(animation);

		editorbgView.setVisibility(View.VISIBLE);
		editorbgView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
	}

	private void editorOut() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
		editorView.startAnimation(animation);

		editorView.setVisibility(View.GONE);

		editorbgView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
		editorbgView.setVisibility(View.GONE);
	}

	private void editorGone() {
		editorView.setVisibility(View.GONE);
		editorbgView.setVisibility(View.GONE);
	}

	/**
	 * Confirming marks the travel shareable: status becomes "2", and state becomes 2 unless it is
	 * 1, which is kept. The row is written back by id; the share dialog itself is not opened here.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage(R.string.share_toast_content);
		builder.setTitle(R.string.share_toast_title);
		builder.setPositiveButton(R.string.share_toast_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 将状态修改成可分享
				travelEntity.setStatus("2");
				
				if(travelEntity.getState()!=1){
					travelEntity.setState(2);
				}

				travelDAO.update(travelEntity, "id = ?", new String[] { travelEntity.getId() });
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.share_toast_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 页面自定义按钮监听器
	private void initView() {

		// Assigned first because refreshFromDb and onStop use commonPlusxView.
		commonPlusxView = (CommonPlusxView) findViewById(R.id.commonBottomPlus);

		findViewById(R.id.detail_back_ImageButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		detail_share_ImageButton.setOnClickListener(shareListener);

		findViewById(R.id.mineDetailBottomLeftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.mineBottomMoreBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editorView.getVisibility() == View.VISIBLE) {
					editorOut();
				} else {
					editorIn();
				}
			}
		});

		// The cover is requested as a square of screen width minus 20 px: on a 1080 px wide screen
		// the URL asks for 1060 x 1060 and the view is 1060 px tall while filling its parent's
		// width.
		int widthPixels = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int screenPadding = 20;
		int imagePixWidth = widthPixels - screenPadding;
		int imagePixHeight = imagePixWidth;
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, imagePixHeight);
		detail_cover_ImageView.setLayoutParams(layoutParams);
		// A placeholder shows until the image at the converted URL has loaded.
		detail_cover_ImageView.setImageResource(R.drawable.home_list_image_bg);
		// 根据封面ID拼装图片链接
		// 封面：宽：屏幕宽度-20, 高： 与宽同
		String imageUrl = ImageUtils.converImageUrl(imagePixWidth, imagePixHeight, "f", travelEntity.getCover());
		detail_cover_ImageView.setImageUrl(imageUrl, mHandler);
		detail_title_TextView.setText(travelEntity.getTitle());

		if (null != userEntity) {
			detail_usericon_ImageLoadView.setImageUrl(userEntity.getFace(), mHandler);
		}

		detail_usericon_ImageLoadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// 作者 发表时间 天数 图片数
		StringBuffer authorTimeCountSb = new StringBuffer();
		// The creation time is parsed with Long.valueOf, which throws on non-numeric text, and
		// multiplied by 1000 before formatting.
		authorTimeCountSb.append(null != userEntity ? userEntity.getName() : "").append("  ")
				.append(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(travelEntity.getcTime()) * 1000l))
				.append("  ").append("[").append(travelEntity.getDayCount()).append("天").append(travelEntity.getPhotoCount())
				.append("图]");
		detail_author_time_count_TextView.setText(authorTimeCountSb.toString());

		StringBuffer browserZanCommentSb = new StringBuffer();
		browserZanCommentSb.append("浏览 ").append(travelEntity.getReadCount()).append("  ").append("称赞 ")
				.append(travelEntity.getRecommendCount()).append("  ").append("评论 ").append(travelEntity.getCommentCount())
				.append("  ");
		detail_browser_comment_zan_TextView.setText(browserZanCommentSb.toString());

		 // showNext moves to the next flipper child and wraps to the first after the last, so this
		 // button and the cover below both step through the flipper's children.
		 detail_show_ImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_root_ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_in));
                detail_root_ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_out));
                detail_root_ViewFlipper.showNext();
            }
        });
		 
		 detail_cover_ImageView.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 detail_root_ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_in));
                 detail_root_ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_out));
                 detail_root_ViewFlipper.showNext();
             }
         });

        detail_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the adapter's data source.
                RecordEntity recordEntity = detailAdapter.getDataSource().get(position);
                // Evaluate is parsed before the type checks, so a non-numeric value throws for
                // every row type, not just type 2.
                int placeEvaluate = Integer.valueOf(recordEntity.getEvaluate());
                
                // Clicks open an editor only while the list's isMove flag is true: type 7 opens
                // TextEditActivity, type 6 PhotoEditActivity, and type 2 PlaceAddCommentActivity
                // only when evaluate is above 0; all other clicks do nothing.
                if (detail_ListView.isMove) 
                {
					if (recordEntity.getRecordType() == 7) {
						Intent intent = new Intent(MineTravelDetailSimpleActivity.this, TextEditActivity.class);
						intent.putExtra("recordId", recordEntity.getId());
						startActivity(intent);
					}
					else if (recordEntity.getRecordType() == 6) {

						Intent intent = new Intent(MineTravelDetailSimpleActivity.this, PhotoEditActivity.class);
						intent.putExtra("recordId", recordEntity.getId());
						startActivity(intent);
					} 
					else if (recordEntity.getRecordType() == 2 && placeEvaluate>0) {
                        Intent intent = new Intent(MineTravelDetailSimpleActivity.this, PlaceAddCommentActivity.class);
                        intent.putExtra("recordId", recordEntity.getId());
						startActivity(intent);
					}
				}
            }
        });

        // 此类回调用于 列表视图在滚动过程中的状态信息
        detail_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // 当列表视图处于静止状态时，更新当前位置
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) // 表示列表视图处于静止状态
                {
                    updatePosition();
                }
            }

        });
        
        
		// The login user id must not be null here, since equals is called on it.
		isSelf = preferenceDAO.getLoginUserId().equals(travelEntity.getUserId());
		detailAdapter.setIsself(isSelf);

		// Set only after the whole view has been wired.
		isMineEdit = true;
	}
	
	 private OnClickListener shareListener = new OnClickListener() 
     {
         @Override
         public void onClick(View v)                                                                                        
         {
 			// Read from the database rather than travelEntity; if no row matches, the share dialog
 			// opens with the in-memory travel.
 			TravelEntity entity = travelDAO.getOne(null, "id = ?", new String[]{preferenceDAO.getLastEditTravelId()});
 			// A travel that is not yet shareable asks for permission first. The share dialog opens
 			// only on a later tap after the status has become "2". The dialog is built once and
 			// then reused; its fields are set from the travel as it is now on every share.
 			if (entity != null && !entity.getStatus().equals("2")) {
 				dialog();
 			} else {
 				
 				if (null == shareDialog)
 				{
 	                 shareDialog = new ShareDialog(MineTravelDetailSimpleActivity.this, getWindow(), mHandler);
 				}
 				// This share uses the travel owner's name; the editor menu's share entry uses the
 				// logged-in user's name instead.
 				shareDialog.setImageUrl(travelEntity.getCover());
 				shareDialog.setTravelId(travelEntity.getId());
 				shareDialog.setUserName(travelEntity.getUserName());
 				shareDialog.setTravelTitle(travelEntity.getTitle());
 				shareDialog.show();
 			}
            }
        };
	
	/**
	 * Collects the distinct non-empty time values of the loaded records; recordList must already
	 * be loaded, and an empty list gives an empty set.
	 */
	private Set<String> getLocalPictureUrls() {
		Set<String> urls = new HashSet<String>();
		for (RecordEntity recordEntity : recordList) {
			if (!TextUtils.isEmpty(recordEntity.getTime())) {
				urls.add(recordEntity.getTime());
			}
		}
		return urls;
	}

	private SharedPreferences getSharedPreferences(String string, boolean b) {
		return null;
	}
	
	
	 public void setMoveList(boolean isMove) {
		this.isMove = isMove;
	}

	private void initEditorView() {
		// Tapping the menu's own area slides it out.
		editorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editorOut();
            }
        });
        findViewById(R.id.editorName).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineTravelDetailSimpleActivity.this, EditTravelTitleActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.editorCover).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openState = true;
                Intent intent = new Intent(MineTravelDetailSimpleActivity.this, EditTravelCoverActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.editorPrivate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineTravelDetailSimpleActivity.this, EditTravelAuthorityActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.editorAdd).setOnClickListener(
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing from the menu needs a login; otherwise it follows the same
                // confirm-then-share path as the share button, but does nothing when travelEntity
                // is null.
                if (!preferenceDAO.isLogined()) {
                    Intent intent = new Intent(MineTravelDetailSimpleActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                	TravelEntity entity = travelDAO.getOne(null, "id = ?", new String[]{preferenceDAO.getLastEditTravelId()});
                	if (entity != null && !entity.getStatus().equals("2")) {
                		dialog();
                	} else if (travelEntity != null) {
                		if (null == shareDialog) {
                			
                            shareDialog = new ShareDialog(MineTravelDetailSimpleActivity.this, getWindow(), mHandler);
                		}
                		shareDialog.setImageUrl(travelEntity.getCover());
                		shareDialog.setTravelId(travelEntity.getId());
                		shareDialog.setUserName(preferenceDAO.getLoginUserName());
                		shareDialog.setTravelTitle(travelEntity.getTitle());
                		shareDialog.show();
                	}
                }
            }
        });
        findViewById(R.id.editorRelate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openState = true;
                Intent intent = new Intent(MineTravelDetailSimpleActivity.this, RelatedPhotoActivity.class);
                startActivity(intent);
				// Unlike the other entries, this one hides the menu at once, though openState
				// brings it back on return.
				editorGone();
            }
        });
        findViewById(R.id.editorBrowserPage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openState = true;
                Intent intent = new Intent(MineTravelDetailSimpleActivity.this, TravelDetailSimpleActivity.class);
                intent.putExtra("travelId", travelEntity.getId());
                intent.putExtra("isBrowser", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.editorDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowered on each tap of delete, before the dialog opens, even if the delete is
                // then cancelled.
                if (position > 0) position--;
                final DeleteTravelDialog Dialog = new DeleteTravelDialog(MineTravelDetailSimpleActivity.this, travelEntity);
                Dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface iface) {
                        // Reads the dialog's static state on dismiss; 1 closes this screen, and
                        // any other value leaves it open.
                        switch (DeleteTravelDialog.state) {
                        case 1:
                        	finish();
                            break;
                        default:
                            break;
                        }
                    }
                });
                Dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dia) {
                    }
                });
                Dialog.show();
            }
        });
         
	}

	private void initData() {
		// The loading dialog appears only when the adapter holds at most one item; errors from
		// showing it are swallowed.
		if (detailAdapter.getCount() <= 1) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
			}
		}

		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// Any exception from the fetch or the database is swallowed, and the finally block
				// still runs.
				try {

					// 同步网络数据
					ArrayList<RecordEntity> remoteRecordList = service.invokeRecords(
							preferenceDAO.getSessionId(), travelEntity.getId(), "1");

					// Local records of this travel in state 1, 2 or 3.
					ArrayList<RecordEntity> localRecordList = recordDAO.query(
							null,
							"travelId = ? and state in( ? , ? , ? )",
							new String[] { travelEntity.getId(), "1",
									"2", "3" }, null);

					// Remote records replace local ones only when none in those states exist
					// locally and the server returned some; otherwise the local data stays and
					// onResume's reload is what the list shows.
					if (localRecordList.size() == 0 && remoteRecordList.size() > 0) {

						// All rows of the travel are deleted before the insert, so no old rows
						// remain beside the fetched ones.
						recordDAO.delete("travelId = ?", new String[] { travelEntity.getId() });
						recordDAO.insert(remoteRecordList);
						// Read back by the stored last-edit id, which onCreate made equal to
						// travelEntity.getId(); unlike refreshFromDb, this query keeps state-3
						// records and orders by row only.
						final ArrayList<RecordEntity> records = recordDAO.query(null, "travelId = ? order by row asc", 
								new String[] {preferenceDAO.getLastEditTravelId()}, null);
						// The data source is swapped on the UI thread, together with the change
						// notification, so the list never lays out a changed adapter unnotified.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								recordList = records;
								commonPlusxView.setLocalPictureUrls(getLocalPictureUrls());
								detailAdapter.setDataSource(recordList);
								detailAdapter.notifyDataSetChanged();
								// onResume worked the position out on the empty list: again, once laid out
								detail_ListView.post(new Runnable() {
									public void run() {
										updatePosition();
									}
								});
							}
						});

					}

				} catch (Exception e) {
				} finally {
					try {
						// The loading dialog is dismissed whether or not the sync succeeded, and
						// the guide is placed again through mHandler.
						loadingDialog.dismiss();
						mHandler.post(new Runnable() {
	                        public void run() {
	                        	initFirstPrompt();
	                        }
	                    });
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Static, so its value is shared across instances and outlives this one; 0 until
	 * updatePosition first sets it.
	 */
	public static int Rowposition = 0;

	/**
	 * Called after layout from onResume and initData, and whenever scrolling stops; its only
	 * output is Rowposition.
	 */
	private void updatePosition() {
		int Scrollposition = detail_ListView.getLastVisiblePosition();
		// If the list is not laid out yet (-1) or the last visible index is past the list, nothing
		// changes. Otherwise the index is moved back by one unless it is already 0, so with rows 0
		// to 5 visible, record 4 supplies the row.
		if (recordList.size() == 0 || Scrollposition < 0 || Scrollposition >= recordList.size())
			return;
		else if (Scrollposition > 0)
			Scrollposition--;

		RecordEntity entity = recordList.get(Scrollposition);

		Rowposition = entity.getRow();

	}
}
