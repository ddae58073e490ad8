/*
 * Asks before deleting a travel and reports the answer through the static state field. A travel in
 * state 1 is deleted along with all its records. Any other travel is kept with its state set to 3,
 * and its records are deleted one by one. Back and search keys are swallowed, so only the two
 * buttons close the dialog.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melmezo.travel.R;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;

import java.util.ArrayList;

public class DeleteTravelDialog extends AlertDialog {
	public static int CANCELSTATE = 0;		//取消
	public static int OKSTATE = 1;			//确定
	/**
	 * Static, so every dialog shares it and it holds the last answer until the next button press;
	 * callers read it after dismissal.
	 */
	public static int state = CANCELSTATE;
	
	public DeleteTravelDialog(Activity activity,final TravelEntity travelEntity) {
		super(activity);
		setOwnerActivity(activity);

		/** 回调函数 */
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TravelDAO travelDAO = new TravelDAO(getContext());
				RecordDAO recordDAO = new RecordDAO(getContext());
				// Deletes the travel row by id and its records by travelId.
				if (travelEntity.getState() == 1) {
					travelDAO.delete("id = ?", new String[]{travelEntity.getId()});
					recordDAO.delete("travelId = ?", new String[]{travelEntity.getId()});
				}else {
					// Saves state 3 on the same entity object the caller passed in, so the
					// caller's copy changes too.
					travelEntity.setState(3);
					travelDAO.update(travelEntity, "id = ?", new String[]{travelEntity.getId()});
					ArrayList<RecordEntity> recordList = recordDAO.query(null, "travelId = ?", new String[]{travelEntity.getId()}, null);
					for(RecordEntity recordEntity : recordList){
						recordDAO.delete(recordEntity);
					}
				}
				
				state = OKSTATE;
				dismiss();
			}

		};
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				state = CANCELSTATE;
				dismiss();
			}

		};
		DialogInterface.OnKeyListener keydownListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the key, so back does not cancel the dialog and state
				// keeps its earlier value.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};

		/** 内容设置 */
		setTitle(R.string.dialog_point);
		setMessage(activity.getText(R.string.mine_travels_delete));
		setButton(activity.getText(R.string.delete), positiveListener);
		setButton2(activity.getText(R.string.cancel), negativeListener);
		setOnKeyListener(keydownListener);
	}
}
