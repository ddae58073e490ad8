/*
 * Lets the user spread two fingers vertically over adjacent rows of the last edited travel to open
 * a gap for adding text. When the second finger goes down, the view records the upper finger's
 * position, caches that row and the row after it, and enters pinch mode. Each move then resizes
 * both rows through continueDrag and scrolls with SetSelection, while dispatchDraw paints a red
 * hint at their boundary. Releasing one finger past the threshold starts AddTextActivity with that
 * record's row. Every release path calls stopDrag, which restores the saved heights and content
 * gravity.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.AddTextActivity;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.L;

import java.util.ArrayList;

public class MineTravelDragListView extends ListView {
	private RecordDAO recordDAO;
	private CommonPreferenceDAO preferenceDAO;
	/**
	 * mode moves between NONE, DRAG and ZOOM, and only ZOOM reacts to moves. moveMode is set to
	 * move during a pinch and to NONE on release, and dispatchDraw paints only while it equals
	 * move.
	 */
	private int mode = -1;
	private int DRAG = 1;
	private int NONE = 0;
	private int ZOOM = 2;
	private int move = 3;
	/**
	 * True when the finger spread grew since the previous move event, which makes continueDrag
	 * enlarge the rows.
	 */
	private boolean ifadd = true;
	private int moveMode = -1;
	private ArrayList<RecordEntity> recordList;
	private TravelDetailListAdapter adapter;
	private Context context;
	public boolean isMove = false;
	/**
	 * Set only when the two fingers landed on different positions. It gates move handling and
	 * drawing, and stopDrag clears it.
	 */
	public boolean isStartMove = false;
	/**
	 * Threshold in dp; each move converts it to pixels as firstDistance.
	 */
	private int juxingheight = 40;
	/**
	 * Set once dispatchDraw has shown the ready state. Pointer-up needs it before launching the
	 * add screen.
	 */
	private boolean isDraw = false;

	public MineTravelDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化 dao
		this.context = context;
		recordDAO = new RecordDAO(context);
		preferenceDAO = new CommonPreferenceDAO(context);
		adapter = (TravelDetailListAdapter) this.getAdapter();
		// Records of the last edited travel in ascending row order. Pointer-up reads the record at
		// startPos from this list to get the row it sends.
		recordList = recordDAO.query(null, "travelId = ? order by row asc",
				new String[] { preferenceDAO.getLastEditTravelId() }, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	private void refresh() {
		recordList = recordDAO.query(null, "travelId = ? order by row asc",
				new String[] { preferenceDAO.getLastEditTravelId() }, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int i = (int) event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// A single finger only sets DRAG; the gesture becomes ZOOM only when a second finger
		// arrives.
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			isMove = true;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			moveMode = NONE;
			stopDrag();
			break;
		case MotionEvent.ACTION_MOVE:
			// Re-read on every move because growing starView pushes secondView down. firstDistance
			// is recomputed here because dispatchDraw sets it to 0 after a release.
			if (secondView != null) {
				tixingzuotop = secondView.getTop();
				firstDistance = DensityUtil.dip2px(context, juxingheight);
			}
			if (mode == ZOOM && isStartMove) {
				newDist = spacing(event);
				// olddistance holds the spread from the previous move, so this compares
				// consecutive events, not the spread against the starting one.
				if (olddistance < newDist) {
					ifadd = true;
				} else {
					ifadd = false;
				}
				continueDrag(event, newDist);
				olddistance = newDist;
				moveMode = move;// 撤销点击事件
				SetSelection(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			int firstY = (int) event.getY(0);
			int lastY = (int) event.getY(1);
			// The positions are sorted by finger Y so that startPos is always the upper finger's
			// item. pointToPosition gives -1 when no item is under a finger.
			refresh();
			if (firstY < lastY) {
				startPos = pointToPosition((int) event.getX(0),
						(int) event.getY(0));
				secondPos = pointToPosition((int) event.getX(1),
						(int) event.getY(1));

			} else {
				startPos = pointToPosition((int) event.getX(1),
						(int) event.getY(1));
				secondPos = pointToPosition((int) event.getX(0),
						(int) event.getY(0));

			}
			L.d("cuishuo", "startPos  .... =" + startPos);
			L.d("cuishuo", "secondPos  .... =" + secondPos);

			if (startPos != secondPos) {
				isStartMove = true;
			}
			oldDist = spacing(event);
			oldfloatdistance = oldDist;
			// secondView is the child directly after starView, not the child at secondPos.
			// getChildAt returns null when the offset falls outside the visible children, which
			// disables resizing.
			if (startPos >= this.getFirstVisiblePosition()) {
				starView = this.getChildAt(startPos
						- this.getFirstVisiblePosition());
				secondView = this.getChildAt(startPos
						- this.getFirstVisiblePosition() + 1);
			} else {
				starView = null;
				secondView = null;
			}
			if (starView != null) {
				// The original heights are kept so stopDrag can restore them; continueDrag also
				// uses them as the lower limit when shrinking.
				startchildheight = starView.getHeight();
				view = starView;
			}
			if (secondView != null) {
				secondchildheight = secondView.getHeight();
				// Setting the second row's sections to bottom gravity keeps its content at the
				// bottom, so its added height appears at the top, near the boundary.
				initView(Gravity.BOTTOM);
			}
			// A vertical spread of 10 px or less at touch-down never enters pinch mode.
			if (oldDist > 10f) {
				mode = ZOOM;
			}
			isMove = true;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			moveMode = NONE;
			// Launches only if the ready state was drawn and starView grew by more than half the
			// threshold; for example, with a threshold of 80 px it must grow by more than 40 px.
			if (childdistance * 2 > firstDistance && isDraw) {
				int rowPosition = 0;
				Intent it = new Intent(this.getContext(), AddTextActivity.class);
				// If the position has no record, the row sent stays 0.
				if (recordList != null && startPos >= 0
						&& startPos < recordList.size()) {
					RecordEntity recordEntity = recordList.get(startPos);
					rowPosition = recordEntity.getRow();
				}

				it.putExtra("Position", rowPosition);
				it.putExtra("moveEdit", true);
				context.startActivity(it);
				stopDrag();
				isMove = false;
				isDraw = false;
			} else {
				stopDrag();
			}
			break;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Sections of secondView, cached by initView and cleared at the end of each gesture.
	 */
	private LinearLayout txtlinear;
	private LinearLayout photolinear;
	private LinearLayout daylinear;
	private LinearLayout endlinear;
	private LinearLayout hotellinear;
	private LinearLayout placelinear;
	private LinearLayout restaurantlinear;
	private LinearLayout tiplinear;

	/**
	 * Finds each section in secondView once, then applies the gravity to every one that exists. A
	 * TOP call comes from stopDrag: it puts the sections back to top gravity and drops the cache,
	 * so the next gesture looks them up in its own secondView.
	 */
	private void initView(int addposition) {
		if (txtlinear == null) {
			txtlinear = (LinearLayout) secondView.findViewById(R.id.txtlinear);
		}

		if (photolinear == null) {
			photolinear = (LinearLayout) secondView
					.findViewById(R.id.photolinear);
		}

		if (daylinear == null) {
			daylinear = (LinearLayout) secondView.findViewById(R.id.daylinear);
		}

		if (endlinear == null) {
			endlinear = (LinearLayout) secondView.findViewById(R.id.endlinear);
		}

		if (hotellinear == null) {
			hotellinear = (LinearLayout) secondView
					.findViewById(R.id.hotellinear);
		}

		if (placelinear == null) {
			placelinear = (LinearLayout) secondView
					.findViewById(R.id.placelinear);
		}

		if (restaurantlinear == null) {
			restaurantlinear = (LinearLayout) secondView
					.findViewById(R.id.restaurantlinear);
		}

		if (tiplinear == null) {
			tiplinear = (LinearLayout) secondView.findViewById(R.id.tiplinear);
		}
		if (txtlinear != null) {
			txtlinear.setGravity(addposition);
		}
		if (photolinear != null) {
			photolinear.setGravity(addposition);
		}
		if (daylinear != null) {
			daylinear.setGravity(addposition);
		}
		if (endlinear != null) {
			endlinear.setGravity(addposition);
		}
		if (hotellinear != null) {
			hotellinear.setGravity(addposition);
		}
		if (placelinear != null) {
			placelinear.setGravity(addposition);
		}
		if (restaurantlinear != null) {
			restaurantlinear.setGravity(addposition);
		}
		if (tiplinear != null) {
			tiplinear.setGravity(addposition);
		}

		if (addposition == Gravity.TOP) {
			txtlinear = null;
			photolinear = null;
			daylinear = null;
			endlinear = null;
			hotellinear = null;
			placelinear = null;
			restaurantlinear = null;
			tiplinear = null;
		}

	}

	/**
	 * Takes the midpoint of the two fingers; for example, y values of 100 and 300 give 200. It
	 * then scrolls so the top of the row after startPos sits there.
	 */
	private void SetSelection(MotionEvent event) {
		// 以两指中点为准定位列表
		final float y1 = event.getY(0);
		final float y2 = event.getY(1);
		float midY;
		if (y1 > y2) {
			midY = (y1 - y2) / 2 + y2;
		} else {
			midY = (y2 - y1) / 2 + y1;
		}

		setSelectionFromTop(startPos + 1, (int) midY);
	}

	private double Dis = 0.0;
	private double newDist = 0.0;

	// MultiTouch

	private double spacing(MotionEvent event) {
		// 两指的纵向距离
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(y * y);
	}

	private int startchildheight;
	private int secondchildheight;
	private int childdistance;
	private int firstDistance;
	private double oldfloatdistance;
	private double olddistance;
	private double oldDist;

	/**
	 * Dis is half the spread change since the last call; for example, going from 100 to 120 adds
	 * 10 px to each row. When the spread shrinks while still above the start spread, the rows
	 * shrink but never below their original heights. Otherwise they snap back to those heights.
	 * childdistance records how much starView has grown.
	 */
	private void continueDrag(MotionEvent event, double newDist) {
		// distance是较小滑动距离
		Dis = Math.abs((newDist - oldfloatdistance) / 2);
		if (starView != null && secondView != null) {
			ViewGroup.LayoutParams lp = starView.getLayoutParams();
			ViewGroup.LayoutParams lp2 = secondView.getLayoutParams();
			int newStartHeight;
			int newSecondHeight;
			if (ifadd) {
				newStartHeight = (int) (starView.getHeight() + Dis);
				newSecondHeight = (int) (secondView.getHeight() + Dis);
			} else if (olddistance > oldDist) {
				newStartHeight = (int) (starView.getHeight() - Dis);
				newSecondHeight = (int) (secondView.getHeight() - Dis);
				if (newStartHeight < startchildheight) {
					newStartHeight = startchildheight;
					newSecondHeight = secondchildheight;
				}
			} else {
				newStartHeight = startchildheight;
				newSecondHeight = secondchildheight;
			}
			childdistance = newStartHeight - startchildheight;
			if (childdistance >= firstDistance) {
				lp.height = newStartHeight;
				lp2.height = newSecondHeight;
			} else {
				lp.height = newStartHeight;
				lp2.height = newSecondHeight;
			}

			starView.setLayoutParams(lp);
			secondView.setLayoutParams(lp2);
			// Advanced only while both views exist, so a gesture without views keeps its base
			// spread.
			oldfloatdistance = newDist;

		}
	}

	/**
	 * Always assigned together with starView; dispatchDraw uses its width.
	 */
	private View view;
	private View starView;
	private View secondView;
	private int startPos;
	private int secondPos;
	/**
	 * Top of secondView in list coordinates: the boundary line that the hints are drawn around.
	 */
	private int tixingzuotop;

	// 此为重写ListView的绘制方法
	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Drawing after the children puts the hint on top of the rows.
		super.dispatchDraw(canvas);

		if (view != null && secondView != null && moveMode == move
				&& isStartMove) {

			int w = view.getWidth();
			Paint mPathPaint = new Paint();
			mPathPaint.setColor(Color.RED);
			mPathPaint.setStrokeWidth(4);
			// 距离左上右上
			int padding = DensityUtil.dip2px(context, 10);
			// 三角距离
			int padding2 = DensityUtil.dip2px(context, 20);
			// Below the threshold, the hint is a red filled shape 2 * childdistance tall, centred
			// on the boundary, with notches padding2 deep on each side. For example, a growth of
			// 12 px gives a 24 px shape and 12 px text.
			if (childdistance * 2 < firstDistance) {
				canvas.save();
				// 当二者因此较近 相减小于用户需求距离时
				Path path2 = new Path();
				path2.reset(); // 刷新轨迹线
				path2.moveTo(padding + padding2, tixingzuotop);
				path2.lineTo(padding, tixingzuotop - childdistance);
				path2.lineTo(w - padding, tixingzuotop - childdistance);
				path2.lineTo(w - padding - padding2, tixingzuotop);
				path2.lineTo(w - padding, tixingzuotop + childdistance);
				path2.lineTo(padding, tixingzuotop + childdistance);
				int textSize = childdistance;
				// The text size follows the growth but is capped at 30 px.
				if (textSize > 30) {
					textSize = 30;
				}
				String text1 = context.getString(R.string.gesture_add_text);
				SpannableString msp = new SpannableString(text1);
				msp.setSpan(new ScaleXSpan((float) 1.5), 0,
						text1.length() - 1,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				Paint textpaint = new Paint();
				textpaint.setColor(Color.WHITE);
				textpaint.setTextSkewX((float) 0.3);
				textpaint.setTextSize(textSize);
				Paint.FontMetrics fm = textpaint.getFontMetrics();
				// Half of the ascent plus twice the leading is added to the baseline so the text
				// sits roughly centred on the boundary.
				float textSize1 = Math.abs(fm.ascent) + 2 * fm.leading;

				int textWidth1 = (int) textpaint.measureText(text1);

				canvas.drawPath(path2, mPathPaint);
				// Centres horizontally; for example, a 720 px width and 200 px text give x = 260.
				int textDis = (w - textWidth1) / 2;
				canvas.drawText(msp.toString(), textDis, tixingzuotop
						+ textSize1 / 2, textpaint);
				canvas.restore();
				// 当用户撤销手势时 发生滑动行为时
				if (mode == NONE) {
					stopDrag();
					childdistance = 0;
					firstDistance = 0;
				}
			} else {
				// 说明当前满足添加文字条件
				canvas.save();
				Path path2 = new Path();
				path2.reset();

				// Past the threshold, the hint is a fixed band firstDistance tall centred on the
				// boundary, with 30 px text.
				int zuotop = tixingzuotop - firstDistance / 2;
				int youtop = tixingzuotop + firstDistance / 2;
				path2.moveTo(padding, zuotop);
				path2.lineTo(w - padding, zuotop);
				path2.lineTo(w - padding, youtop);
				path2.lineTo(padding, youtop);
				canvas.drawPath(path2, mPathPaint);
				Paint textpaint = new Paint();
				textpaint.setColor(Color.WHITE);
				String text = context.getString(R.string.pull_gesture_add_text);
				final int textSize = 30;
				textpaint.setTextSize(textSize);
				Paint.FontMetrics fm = textpaint.getFontMetrics();
				float TextSize = Math.abs(fm.ascent) + 2 * fm.leading;
				int textWidth1 = (int) textpaint.measureText(text);
				// 画笔文字居中
				int textDis = (w - textWidth1) / 2;
				canvas.drawText(text, textDis, tixingzuotop + TextSize / 2,
						textpaint);
				canvas.restore();
				// Marks the ready state that pointer-up needs before it starts the add screen.
				isDraw = true;

				if (mode == NONE) {
					stopDrag();

					firstDistance = 0;
				}
			}
		}

	}
	
	/**
	 * Wipes the whole canvas with CLEAR mode, then restores the rows as on release.
	 */
	public void clear(Canvas canvas){
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		stopDrag();
	}

	/**
	 * Does nothing unless both views exist, and only then is isStartMove cleared. It restores the
	 * heights saved at touch-down, resets section gravity and requests a redraw.
	 */
	private void stopDrag() {
		if (starView != null && secondView != null) {
			ViewGroup.LayoutParams lp = starView.getLayoutParams();
			lp.height = startchildheight;
			starView.setLayoutParams(lp);
			ViewGroup.LayoutParams lp1 = secondView.getLayoutParams();
			lp1.height = secondchildheight;
			secondView.setLayoutParams(lp1);
			initView(Gravity.TOP);
			this.invalidate();
			isStartMove = false;
		}
	}
}
