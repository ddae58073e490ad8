/*
 * A GridView for RelatedPhotoActivity that floats a snapshot of an item above the screen in its
 * own window and tells that activity when a drag ends. startDrag adds the snapshot window through
 * WindowManager, and onDrag moves it to new coordinates. stopDrag or detaching removes it. The
 * grid also keeps a toggle list of chosen positions.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.melmezo.travel.activity.RelatedPhotoActivity;
import com.melmezo.travel.utils.L;

import java.util.ArrayList;

public class DragGridView extends GridView {

	private boolean isMoving = false;//是否处于移动状态
	private Context context = null;
	private RelatedPhotoActivity activity;
	private int ytoy;
	private int xtox;
	private int specialPosition = -1;
	private int specialItemY;
	private int leftBottomPosition = -1;
	private int leftBtmItemY;
	private int startPosition;
	private int itemTotalCount;
	private int nColumns = 3;
	private int nRows;
	private int Remainder; // 余数
	/**
	 * Static, so every grid shares one list, and constructing any grid replaces it with an empty
	 * one.
	 */
	private static ArrayList<Integer> choicePosition;
	private ImageView dragImageView = null;//被拖拽的项，其实就是一个ImageView  
	private ViewGroup dragItemView = null;//放置拖拽项的容器  
	private WindowManager windowManager = null;//窗口管理者  
	private WindowManager.LayoutParams windowParams = null;//和上面对应的窗口的相关属性  
	private boolean isCountXY = false;     	

	private int dragPosition;	//手指点下去的View所在的位置  
	private int dropPosition;  //结束移动松手的时候所在的位置  
	private int holdPosition;  //手指点下去的View在当前屏幕的位置  
	private int halfItemWidth; //项宽的一半  
	boolean flag = false;

	private int mLastX;
	private int mLastY;
	private String LastAnimationID;
	
	
	private ArrayList<ImageView> imageViews;
	
	/**
	 * The context must be a RelatedPhotoActivity; any other context fails the cast with
	 * ClassCastException.
	 */
	public DragGridView(Context context) {
		super(context);
		this.activity = (RelatedPhotoActivity)context;
		
		windowManager = (WindowManager) getContext()  
				.getSystemService(Context.WINDOW_SERVICE);
		choicePosition = new ArrayList<Integer>();
	}
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (RelatedPhotoActivity)context;
		windowManager = (WindowManager) getContext()  
				.getSystemService(Context.WINDOW_SERVICE);
		choicePosition = new ArrayList<Integer>();
	}
	
    public void setLongFlag(boolean longFlag){
		flag = longFlag;
	}
	
	private Bitmap overlay() {
		// GridView has children only for visible items, so the child index is the adapter position
		// minus the first visible one: dragPosition 7 with first visible 3 gives child 4.
		ViewGroup viewGroup = (ViewGroup)this.getChildAt(dragPosition - getFirstVisiblePosition());  
		L.d("tongmeng",  "getFirstVisiblePosition()   =" + getFirstVisiblePosition() );
		L.d("tongmeng", "dragPosition   =" + dragPosition);
		dragItemView = viewGroup;//原来被拖动的Item
		// Dropping the old cache first makes the snapshot show the item as it is now.
		viewGroup.destroyDrawingCache();  
		viewGroup.setDrawingCacheEnabled(true);  
		viewGroup.setDrawingCacheBackgroundColor(0x000000);  
		// Copying the cache keeps the bitmap valid after the view's cache is destroyed or redrawn.
		Bitmap bm = Bitmap.createBitmap(viewGroup.getDrawingCache(true));
		Bitmap.createBitmap(bm, 8, 8, bm.getWidth() - 8, bm.getHeight() - 8);
		viewGroup.setVisibility(View.VISIBLE);
		isMoving = false;  
		return bm;  
		
	} 
	
	public void GetItemShadow(int itemid, int currentid) {
	}
	
	public void setChoiceSeclection(int position) {
		if (choicePosition.contains(position)) {
			// The cast selects remove(Object), so position 5 removes the value 5 rather than the
			// element at index 5.
			choicePosition.remove((Integer) position);
		} else {
			choicePosition.add(position);
		}
	}
	
	/**
	 * Shows a translucent copy of v in a new window placed over it. With TOP|LEFT gravity, x and y
	 * are screen coordinates, so a view at (100, 300) gives a window at (90, 280).
	 */
	public void startDrag(View v) {
		 int[] location = new int[2];
		 v.getLocationOnScreen(location);
		 int x = location[0];
		 int y = location[1];
		
		L.d("startDrag", "x     =" + x);
		L.d("startDrag", "y     =" + y);
		windowParams = new WindowManager.LayoutParams();  
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - 10;  
		windowParams.y = y - 20;  
		windowParams.height = LayoutParams.WRAP_CONTENT;  
		windowParams.width = LayoutParams.WRAP_CONTENT;     
		windowParams.alpha = 0.8f;//透明度  
		
		ImageView iv = new ImageView(getContext());  
		
		v.setDrawingCacheEnabled(true);  
		v.setDrawingCacheBackgroundColor(0x000000);  
		Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
		
		iv.setImageBitmap(bm);
		
		// Zero turns off the window's enter and exit animation, so the copy appears in place at
		// once.
		windowParams.windowAnimations = 0;
		windowManager.addView(iv, windowParams);
		// Kept so onDrag can move this window and stopDrag or onDetachedFromWindow can remove it.
		dragImageView = iv;
	}

	private void startDrag(Bitmap bm, int x, int y){  
		L.d("startDrag", "x   ===" + x);
		L.d("startDrag", "y   ===" + y);
		windowParams = new WindowManager.LayoutParams();  
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - 80;  
		windowParams.y = y - 200;  
		windowParams.height = LayoutParams.WRAP_CONTENT;  
		windowParams.width = LayoutParams.WRAP_CONTENT;     
		windowParams.alpha = 0.8f;//透明度  
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		dragImageView = iv;  
	}  
	
	private void onDrop(int x, int y){  
	}  

	/**
	 * Coordinates go straight into the window position with no offset; nothing moves unless a drag
	 * window exists.
	 */
	private void onDrag(int x, int y){  
		L.d("onDrag", "x     =" + x);
		L.d("onDrag", "y     =" + y);
		if(dragImageView != null){  
			windowParams.alpha = 0.8f;  
			windowParams.x = x;  
			windowParams.y = y;    	
			windowManager.updateViewLayout(dragImageView, windowParams); //更新拖动图像的位置  
		}  
	}  

	/**
	 * The null checks let this run when nothing is floating; the activity is told to stop in every
	 * case.
	 */
	private void stopDrag(){  
		L.d("stopDrag", "111");
		if(dragImageView != null){  
			windowManager.removeView(dragImageView);
			dragImageView = null;
			
		}
		if (imageViews != null) {
			for (View view : imageViews) {
				windowManager.removeView(view);
			}
			imageViews.clear();
			imageViews = null;
		}
		
		
		activity.stopDrag();
	}  
	
	@Override
	protected void onDetachedFromWindow() {
		// Removing the window here keeps it from outliving the grid once the grid leaves the
		// screen.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Offsets are fractions of the view's own size, so a desPosX of 1 moves it one item width to
	 * the right; fill-after keeps it there when the 300 ms run ends.
	 */
	public Animation getMoveAnimation(float desPosX, float desPosY){  
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, desPosX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, desPosY);  
		go.setFillAfter(true);
		go.setDuration(300);
		return go;  
	}    
}
