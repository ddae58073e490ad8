/*
 * Shows a dialog at the top right that lists the records of types 1, 2 and 10 from recordList.
 * Picking one scrolls the external detail_ListView to that record's row in the full list, then
 * closes the dialog. The filtered list and the full list are matched only by record id. A
 * background thread does the scrolling by posting setSelection calls through mHandler, which must
 * run on the thread that owns detail_ListView.
 */
package com.melmezo.travel.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.NavigationListAdapter;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.L;

import java.util.ArrayList;
import java.util.List;

public class NavigationDialog extends Dialog{
	private Context context;
	private Handler mHandler;
	private ListView navigationListView;
	private ListView detail_ListView;
	private NavigationListAdapter navigationAdapter;
	/**
	 * Filtered subset shown in the dialog; clicked positions index this list, not recordList.
	 */
	ArrayList<RecordEntity> RecordnavigationList;
	private ArrayList<RecordEntity>	recordList;
	private int scrollPosition;
	private int first;
	/**
	 * Number of setSelection calls posted for each jump, 20 ms apart.
	 */
	private int scrollSteps = 5;
	
	public NavigationDialog(Context context, Handler mHandler, ArrayList<RecordEntity> recordList, ListView detail_ListView,int theme) 
  	{ 
		  super(context, theme); 
		  this.context = context; 
		  this.mHandler = mHandler;
		  this.detail_ListView = detail_ListView;
		  this.recordList = recordList;
		  
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_navigation);
		setTitle(R.string.navigation);
		Window dialogWindow = this.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int heigh = wm.getDefaultDisplay().getHeight();
		// Only the width is set to wrap content; the height keeps the window default.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		dialogWindow.setGravity(Gravity.RIGHT|Gravity.TOP);
		dialogWindow.setAttributes(lp);
		RecordnavigationList = new ArrayList<RecordEntity>();
		initNavigationview();
	}
	
	private void initNavigationview() {
		navigationListView = (ListView) findViewById(R.id.navigation_ListView);
		for (int i = 0; i < recordList.size(); i++) {
			RecordEntity entity = recordList.get(i);
			int recordType = entity.getRecordType();
			// Only these three record types are offered, in the order they appear in recordList.
			if (recordType == 1 || recordType == 2 || recordType == 10) {
				RecordnavigationList.add(entity);
			}
		}
		navigationAdapter = new NavigationListAdapter(context, RecordnavigationList, mHandler);
		navigationListView.setAdapter(navigationAdapter);
		navigationListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecordEntity entity = RecordnavigationList.get(position);
				String recordIDString = entity.getId();
				// A null id, or an id not found in recordList, skips the scroll, but the dialog
				// still closes.
				if(null != recordIDString){
					int pos = -1;
					for (int i = 0; i < recordList.size(); i++) {
						if (recordIDString.equals(recordList.get(i).getId())) {
							pos = i;
							scrollPosition = pos;
							break;
						}
					}
					
					if (-1 != pos) {
						first = detail_ListView.getFirstVisiblePosition();
						L.d("navtrace", "first  ...  = " +first );
						L.d("navtrace", "scrollPosition  ...  = " + scrollPosition);
						// Step size for the intermediate selections. With first at 3 and target at
						// 28, |3 - 28| / 5 = 5, so the first four posts select row 8 and the last
						// selects 28.
						final int Firsttep =Math.abs(first - scrollPosition) / scrollSteps;
						L.d("navtrace", "Firsttep  ...  = " + Firsttep);
						  new Thread(new Runnable() {  

							  @Override  
							  public void run() {  
								  
								  // Sleeps on the worker thread, not the UI thread; the dismissal
								  // below runs at once, before the posts finish.
								  for (int i = 0; i < scrollSteps; i++) {  

									  if (i != scrollSteps - 1) {  

										  mHandler.post(new Runnable() {  

                                            @Override  
                                            public void run() {  
                                            	detail_ListView.setSelection(first + Firsttep);  
                                            }  
										  });  
									  }else {  
										  mHandler.post(new Runnable() {  

                                            @Override  
                                            public void run() {  
                                                detail_ListView.setSelection(scrollPosition);  
                                            }  
										  });  
									  }  

									  try {  
										  Thread.sleep(20);  
									  } catch (Exception e) {  
										  e.printStackTrace(); 
									  }  
								  }  
							  }  
						  }).start();  
					}
				}
				NavigationDialog.this.dismiss();
			}
		});
	}


}
