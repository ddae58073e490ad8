/*
 * A ListView that forwards its touches to the host RelatedPhotoActivity. A move calls onDrag with
 * coordinates relative to the list, a lift calls stopDrag and then onDrop, and every other action
 * calls stopDrag. The list's normal touch handling still runs after each call.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.melmezo.travel.activity.RelatedPhotoActivity;

public class DragListView extends ListView{
	private RelatedPhotoActivity activity;
	
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (RelatedPhotoActivity)context;
	}
	public DragListView(Context context) {
		super(context);
		this.activity = (RelatedPhotoActivity)context;
	}

	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev)   
	{  
		return super.onInterceptTouchEvent(ev);  
	} 

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		// getAction is not masked, so secondary-pointer actions land in default and stop the drag.
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			activity.stopDrag();
			break;
		case MotionEvent.ACTION_MOVE:
			activity.onDrag(x, y);
			break;
		case MotionEvent.ACTION_UP:
			activity.stopDrag();
			activity.onDrop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			activity.stopDrag();
			break;
		default:
			activity.stopDrag();
			break;
		}
		return super.onTouchEvent(ev);
	}
	
}
