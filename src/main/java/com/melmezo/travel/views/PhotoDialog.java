/*
 * Offers three choices, camera, gallery or cancel, in a list dialog built with AlertDialog.Builder
 * and shown alongside this one. The first two start CameraActivity or AddPhotoListActivity, and
 * cancel dismisses this dialog and finishes the owning activity.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.AddPhotoListActivity;
import com.melmezo.travel.activity.CameraActivity;
import com.melmezo.travel.common.adapter.PhotoListAdapter;

import java.util.ArrayList;

public class PhotoDialog extends AlertDialog {
    private Dialog dialog;
    private Builder builder;
	public PhotoDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
		builder = new Builder(activity);
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(activity.getText(R.string.get_photo_camera).toString());
		arrayList.add(activity.getText(R.string.get_photo_gallary).toString());
		arrayList.add(activity.getText(R.string.set_portrait_cancel).toString());

		PhotoListAdapter adapter =new PhotoListAdapter(activity, arrayList);
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which)
				{
				case 0:
					Intent cameraIntent = new Intent(getContext(), CameraActivity.class);
					activity.startActivity(cameraIntent);
					break;
				case 1:
					Intent intent = new Intent(getContext(), AddPhotoListActivity.class);
					activity.startActivity(intent);
					break;
				case 2:
					dismiss();
					activity.finish();
					break;
				default:
					break;
				}
				// dismiss() resolves to this PhotoDialog, since DialogInterface.OnClickListener
				// has no such method, and it runs after every choice.
				dismiss();
			}
		});
		builder.setTitle(R.string.add_record_content);
		dialog = builder.create();
		// The list dialog can't be closed with back or a touch outside it, so picking a row is the
		// only way out.
		dialog.setCancelable(false);
	}
	
	@Override
	public void show() {
		super.show();
		// Both this dialog and the builder's dialog are shown, the builder's on top.
		dialog.show();
	}
}
