/*
 * A ListView that lets the user long-press a record row, drag a floating preview of it, and drop
 * it to move the record to the drop target's row in the database. Each ACTION_DOWN in
 * onInterceptTouchEvent installs a fresh long-click listener, and a long click renders the record
 * from recordList as an image or text preview that StarDrag adds to the WindowManager.
 * onTouchEvent then moves the preview through onDrag or starts auto-scroll threads when the finger
 * leaves the list vertically. On ACTION_UP it removes the preview and posts the row update, the
 * activity refresh and a reload. The isLongPress flag gates all drag handling, and recordList
 * indices are used as list positions, so they must line up with the adapter's rows.
 */
package com.melmezo.travel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.activity.MineTravelDetailSimpleActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;

import java.util.ArrayList;

public class UpdateDragListView extends ListView {

	private WindowManager windowManager = null;// windows窗口控制类
	private WindowManager.LayoutParams layoutParams = null;
	private RelativeLayout mFloatLayout;

	/**
	 * Index of the long-pressed record; read again on drop to pick the entity that moves.
	 */
	private int dragSrcPosition;
	/**
	 * Starting index for both auto-scroll threads, refreshed by onDrag from the row under startY.
	 */
	private int dragPosition;

	/**
	 * Y of the latest ACTION_DOWN, used to place the preview and to find dragPosition.
	 */
	private int startY;
	private int scaledTouchSlop;

	private boolean isMove = false;
	private boolean mIsLongPressed = false;
	private boolean start = true;

	private Handler mHandler = new Handler();

	private Context context;

	private TextView contentTextView;
	private RelativeLayout relativeLayout;
	private ImageLoadView imageLoadView;
	private View view;
	private TextView textView;
	private ImageLoadView imageView;
	private int dragPoint; // 在当前数据项中的位置
	private int dragOffset; // 当前视图与屏幕的距离

	private boolean isLongPress = false;

	// down时间
	private long lastDownTime;
	// up时间
	private long thisEventTime;

	// 向上滚动的边界位置
	private int upScrollBounce;
	// 向下滚动的边界位置
	private int downScrollBounce;
	/**
	 * At most one thread per direction runs at a time: onTouchEvent replaces a thread only once it
	 * has ended.
	 */
	private Thread downThread, upThread;

	private int windowWidth;

	private RecordDAO recordDAO;
	private CommonPreferenceDAO preferenceDAO;
	/**
	 * Loaded in the constructors with only the travel id filter; refreshRecordlist reloads it with
	 * a narrower query after each drop.
	 */
	private ArrayList<RecordEntity> recordList;

	public float lastX;
	public float lastY;

	public float thisX;
	public float thisY;

	protected HttpTaskManager httpManager = HttpTaskManager.getInstance();

	public UpdateDragListView(Context context) {
		super(context);
		this.context = context;
		recordDAO = new RecordDAO(context);
		preferenceDAO = new CommonPreferenceDAO(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		imageLoadView = new ImageLoadView(context);
		contentTextView = new TextView(context);
		view = new View(context);
		// Records of the travel id stored as last edited, in ascending row order.
		recordList = recordDAO.query(null, "travelId = ? order by row asc",
				new String[] { preferenceDAO.getLastEditTravelId() }, null);
	}

	public UpdateDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		recordDAO = new RecordDAO(context);
		preferenceDAO = new CommonPreferenceDAO(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		imageLoadView = new ImageLoadView(context);
		contentTextView = new TextView(context);
		view = new View(context);
		recordList = recordDAO.query(null, "travelId = ? order by row asc",
				new String[] { preferenceDAO.getLastEditTravelId() }, null);
	}

	/**
	 * Runs on every ACTION_DOWN: stores the touch y, replaces the item long-click listener and
	 * returns ListView's own intercept decision, so it never claims the gesture itself.
	 */
	public boolean setOnItemLongClickListener(MotionEvent ev) {
		startY = (int) ev.getY();
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The position from the adapter indexes recordList directly.
				final RecordEntity entity = recordList.get(position);
				dragSrcPosition = position;
				int recordType = entity.getRecordType();
				isLongPress = true;
				// Only record types 6 and 7 get a floating view; any other type still sets
				// isLongPress, so dragging and dropping proceed with no preview shown.
				switch (recordType) {
				case 6:
					// Any failure here, such as a non-numeric size or a zero width, skips the
					// preview without a message.
					try {
						// Scales the stored height to the screen width minus 20dp, multiplying
						// before dividing; e.g. width 600, height 800 on a 1080px screen with 20dp
						// as 60px gives 800 * 1020 / 600 = 1360.
						int height = Integer.valueOf(entity.getHeight())
								* (windowWidth - DensityUtil.dip2px(context,
										20.0F)) / Integer.valueOf(entity.getWidth());
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, height
										+ DensityUtil.dip2px(context, 20.0F));
						imageLoadView.setLayoutParams(params);
						String url = ImageUtils.converImageUrl(windowWidth,
								windowWidth, "f", entity.getPic());
						BitmapFactory.decodeFile(url);
						imageLoadView.setImageUrl(url, getHandler());
						StarDrag(imageLoadView, startY, recordType);
					} catch (Exception e) {
					}
					break;
				case 7:
					try {
						String text = entity.getInfo();
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								windowWidth, 150);
						contentTextView.setLayoutParams(params);
						contentTextView.setWidth(windowWidth);
						contentTextView.setHeight(150);
						contentTextView.setPadding(5, 0, 5, 0);
						contentTextView.setText(text);
						StarDrag(contentTextView, startY, recordType);
					} catch (Exception e) {
					}
					break;
				}

				// Returning false leaves the long click unconsumed, so the list's default
				// long-press handling still runs.
				return false;

			}
		});

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Wraps dragView in an overlay window and keeps it in imageView or textView so onDrag can move
	 * it and stopDrag can remove it.
	 */
	public void StarDrag(View dragView, int y, int recordType) {

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP;

		layoutParams.x = 0;

		layoutParams.y = y - dragPoint + dragOffset;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// FLAG_NOT_TOUCHABLE lets touches pass through the overlay, so the list beneath keeps
		// receiving the MOVE and UP events that drive the drag.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|

				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;

		// The cast must match the type: 6 expects an ImageLoadView, 7 a TextView.
		if (recordType == 6) {
			imageView = (ImageLoadView) dragView;
			windowManager.addView(imageView, layoutParams);
		}
		if (recordType == 7) {
			textView = (TextView) dragView;
			windowManager.addView(textView, layoutParams);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int y = (int) ev.getY();

		if (isLongPress) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				// 得到down事件时间
				lastDownTime = ev.getDownTime();
				// 按下后同样按移动处理
			case MotionEvent.ACTION_MOVE:
				thisX = ev.getX();
				thisY = ev.getY();
				isMove = true;
				// A finger at or below the list's bottom starts downward auto-scroll and a
				// negative y starts upward auto-scroll; only inside the list does the preview
				// follow the finger.
				if (y >= getHeight()) {
					if (downThread == null) {
						AutoOnDrag();
					} else {
						if (!downThread.isAlive()) {
							AutoOnDrag();
						}
					}

				} else if (y < 0) {
					if (upThread == null) {
						AutoUpOnDrag();
					} else {
						if (!upThread.isAlive()) {
							AutoUpOnDrag();
						}
					}

				} else {
					onDrag(y);
				}

				break;

			case MotionEvent.ACTION_UP:
				mIsLongPressed = false;
				isMove = false;
				stopDrag();

				// The drop row is computed now, from the UP position, before the work is posted.
				final int tempPosition = pointToPosition(0, y);

				// Posting defers the database update until after this event returns; a Handler
				// built with no arguments runs on the looper of the thread that built the view.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// 松开位置不在任何数据项上
						if (tempPosition == INVALID_POSITION) {
							return;
						}
						// E.g. dragging index 2 onto index 5 passes index 2's entity and index 5's
						// row value to updateRecordByRow. The context must be a
						// MineTravelDetailSimpleActivity for the cast below.
						dragRecordEntity = recordList.get(dragSrcPosition);
						RecordEntity dropTarget = recordList.get(tempPosition);
						rowPosition = dropTarget.getRow();
						recordDAO.updateRecordByRow(dragRecordEntity,
								rowPosition);
						((MineTravelDetailSimpleActivity) context)
								.refreshFromDb();
						refreshRecordlist();
					}
				});
				// Cleared at once, before the posted runnable runs, so later moves are ignored
				// until the next long press.
				isLongPress = false;
				break;
			default:
				break;

			}
		}
		// Always hands the event to ListView so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private int position;
	private int rowPosition;
	private RecordEntity dragRecordEntity;

	/**
	 * Skips records whose state is 3 and breaks ties within a row by pos.
	 */
	private void refreshRecordlist() {
		recordList = recordDAO.query(null,
				"travelId = ? and state <> ? order by row asc, pos asc",
				new String[] { preferenceDAO.getLastEditTravelId(),
						"3" }, null);
	}

	/**
	 * Nulling each field after removal makes a second call do nothing.
	 */
	private void stopDrag() {
		if (imageView != null) {
			windowManager.removeView(imageView);
			imageView = null;
		}
		if (textView != null) {
			windowManager.removeView(textView);
			textView = null;
		}
	}

	/**
	 * Walks from dragPosition down to 0, one index per second, posting setSelection only while the
	 * finger is still above the list; e.g. dragPosition 4 gives five steps over about five
	 * seconds, and the thread keeps sleeping through them even after the finger returns.
	 */
	public void AutoUpOnDrag() {
		upThread = new Thread(new Runnable() {
			@Override
			public void run() {

				for (int i = dragPosition; i >= 0; i--) {
					final int position = i;
					if (isMove && thisY < 0) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setSelection(position);
							}
						});

					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		upThread.start();
	}

	/**
	 * Same as the upward walk, from dragPosition + 1 to the last record, acting only while the
	 * finger stays at or below the list's bottom.
	 */
	public void AutoOnDrag() {
		downThread = new Thread(new Runnable() {
			@Override
			public void run() {

				for (int i = dragPosition + 1; i < recordList.size(); i++) {
					final int position = i;
					if (isMove && thisY >= getHeight()) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setSelection(position);
							}
						});
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		downThread.start();
	}

	public void onDrag(int y) {
		if (imageView != null) {
			layoutParams.alpha = 0.8f;

			// Keeps the preview's top offset from the finger as it moves, at 80% opacity.
			layoutParams.y = y - dragPoint + dragOffset;

			windowManager.updateViewLayout(imageView, layoutParams);
		}
		if (textView != null) {
			layoutParams.alpha = 0.8f;

			layoutParams.y = y - dragPoint + dragOffset;

			windowManager.updateViewLayout(textView, layoutParams);
		}

		// Uses startY rather than y, so dragPosition tracks the row under the original press.
		int tempPostion = pointToPosition(0, startY);

		if (tempPostion != INVALID_POSITION) {
			dragPosition = tempPostion;
		}
		int scrollHeight = 0;
		// scrollHeight only flags that y is outside the scroll bounds; its value isn't used beyond
		// that.
		if (y < upScrollBounce) {
			scrollHeight = 8;
		} else if (y > downScrollBounce) {
			scrollHeight = -8;
		}
		if (scrollHeight != 0) {
			// dragPosition must be on screen here, since getChildAt returns null for rows that
			// aren't.
			setSelectionFromTop(dragPosition,
					getChildAt(dragPosition - getFirstVisiblePosition()).getTop());
		}
		View v = getChildAt(dragPosition - getFirstVisiblePosition());
		int height = v.getBottom();

		pointToPosition(0, y);

	}
}
