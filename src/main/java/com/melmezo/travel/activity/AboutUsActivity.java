package com.melmezo.travel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;

/**
 * 关于我们: the logo, the app name and version as installed, and a short text (in the layout).
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_us);

		// Name and version come from the installed package, so they always match the build.
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.title)).setText(getApplicationInfo().loadLabel(pm));
		// Starts as "" and not null, so a failed lookup shows "版本 " with nothing after it.
		String versionName = "";
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed; the version simply stays blank.
		}
		((TextView) findViewById(R.id.version)).setText("版本 " + versionName);

		// The shared bottom bar: only its left button is used, as a back button.
		View bottomLayout = findViewById(R.id.about_bottom_bar);
		bottomLayout.findViewById(R.id.botRightBtn).setVisibility(View.GONE);
		bottomLayout.findViewById(R.id.bottomNotice).setVisibility(View.GONE);
		ImageView back = (ImageView) bottomLayout.findViewById(R.id.botLeftBtn);
		back.setImageResource(R.drawable.fanhui_black);
		// This listener replaces any click handler the layout gives botLeftBtn, so here it only
		// closes the screen and does not open a side menu.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
