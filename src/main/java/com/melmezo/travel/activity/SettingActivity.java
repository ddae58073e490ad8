/*
 * Settings screen that shows the installed version name, opens sub-screens, checks for updates,
 * clears the cache, logs out and keeps two photo switches in preferences. onCreate must read the
 * package version before it fills the version label, then binds views and attaches listeners. The
 * update check and the cache clearing run on the httpManager worker and post their UI steps back
 * through mHandler. Those main-thread callbacks fill appUrl, newVersionName and newVersionSize,
 * which the update dialog later hands to UpgradeService. The two switches start from stored
 * preferences and write each change back immediately.
 */
package com.melmezo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.update.UpgradeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.VersionEntity;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.LogoutDialog;
import com.melmezo.travel.views.SlideSwitch;
import com.melmezo.travel.views.SlideSwitch.OnStateChangedListener;
import com.melmezo.travel.views.UpgradeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SettingActivity extends BaseActivity {
	private RelativeLayout shareSetting;
	private RelativeLayout modifyPersonInfo;
	private RelativeLayout appRecommend;
	private RelativeLayout feedback;
	private RelativeLayout about_us ;
	private RelativeLayout refresh_version;
	private RelativeLayout clear_cache;
	private Button exitButton;
	
	private TravelService service;
	private String currentVersionName;
	private String currentVersionCode;
	private TextView versionTextView;
	private PackageManager pm;
	private File apkFileCache;
	private File apkFile;
	AlertDialog appDiaolg;
	private String newVersionName;
	private VersionEntity versionEntity;
	private String appUrl;
	private	LoadingDialog loadingDialog;
	private CommonPreferenceDAO preferenceDAO;
	private SlideSwitch wifi_sync_photo;
	private SlideSwitch save_to_mobilephoto;
	/**
	 * Download size from the latest update check, forwarded to UpgradeService as the "size" extra.
	 */
	private int newVersionSize;
	private String apkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById(R.id.botRightBtn).setVisibility(View.GONE);
		preferenceDAO = new CommonPreferenceDAO(this);
		service = new TravelService();
		pm = getPackageManager();
		apkFileCache = getExternalCacheDir();
		loadingDialog = new LoadingDialog(this);
		// Must run before the label is filled on the next lines, or the version text would be
		// null.
		getVersionNameAndCode();
		versionTextView = ((TextView) findViewById(R.id.version));
		versionTextView.setText(currentVersionName);
		findViews();
		attachActionToView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen resume to the analytics agent; it is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts the given activity with a plain explicit intent and no extras.
	 */
	private void JumpTo(Class<?> c) {
		Intent intent = new Intent(this, c );
		startActivity(intent);
	}

	private void attachActionToView() {
		shareSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTo(ShareSettingActivity.class);
			}
		});
		modifyPersonInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTo(ModifyPersonInfoActivity.class);
			}
		});
		appRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTo(AppRecommendActivity.class);
			}
		});
		feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTo(FeedbackActivity.class);
			}
		});
		about_us.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(AboutUsActivity.class);
			}
		});
		refresh_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update request runs off the main thread; its result is applied in a posted
				// runnable, where the shared fields are assigned and dialogs can be shown.
				httpManager.submit(new Runnable() {
					
					@Override
					public void run() {
						try {
							versionEntity = service.invokeCheckUpdate();
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									appUrl = versionEntity.getUrl();
									newVersionName = versionEntity.getVersion();
									newVersionSize = versionEntity.getSize();
									// Versions are compared component by component, numerically
									// where both components are numbers, so "1.10" sorts above "1.9".
									if (UpgradeDialog.compareVersionNames(currentVersionName, versionEntity.getVersion()) < 0) {
										// A newer server version opens UpgradeDialog with the full
										// entity; an equal or older one shows the "no update"
										// dialog instead.
										AlertDialog appDiaolg = new UpgradeDialog(SettingActivity.this, versionEntity);
										appDiaolg.show();
									} else {
										versionNotUpdate();
									}
								}
							});
						} catch (Exception e) {
							// Any exception from the update request shows only the network error
							// toast.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(SettingActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});
		
		clear_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until the worker finishes clearing and posts its
				// dismissal.
				loadingDialog.setTitile("正在清除...");
				loadingDialog.show();
				httpManager.submit(new Runnable() {
					
					@Override
					public void run() {
						preferenceDAO.clearCacheDir(getApplicationContext());
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								loadingDialog.dismiss();
								Toast.makeText(SettingActivity.this, R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
		
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preferenceDAO.Logout();
			}
		});
		// Each switch change is written straight to preferences, with no confirm step.
		wifi_sync_photo.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void onStateChanged(boolean on, View v) {
				preferenceDAO.setWifiSync(on);
			}
		});
		save_to_mobilephoto.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void onStateChanged(boolean on, View v) {
				preferenceDAO.setLocalSave(on);
			}
		});	
		//退出登陆
		exitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LogoutDialog(SettingActivity.this).show();
			}
		});
	}

	private void findViews() {
		shareSetting = (RelativeLayout) findViewById(R.id.share_setting);
		modifyPersonInfo = (RelativeLayout) findViewById(R.id.modifyPersonInfo);
		appRecommend = (RelativeLayout) findViewById(R.id.appRecommend);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		refresh_version = (RelativeLayout) findViewById(R.id.refresh_version);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		exitButton = (Button) findViewById(R.id.exit_button);
		
		wifi_sync_photo = (SlideSwitch)findViewById(R.id.wifi_sync_photo); 
		save_to_mobilephoto = (SlideSwitch)findViewById(R.id.save_to_mobilephoto);
		//从本地偏好设置取得开关状态数据并设置开关按钮
		wifi_sync_photo.setOn(preferenceDAO.isWifiSync());
		save_to_mobilephoto.setOn(preferenceDAO.isLocalSave());
	}

	/**
	 * Reads versionName and versionCode of this package; on failure the fields stay null and only
	 * the stack trace is printed.
	 */
	private void getVersionNameAndCode() {
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			currentVersionName = packageInfo.versionName;
			currentVersionCode = packageInfo.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button dialog from the update_title and update_message resources, used when the
	 * server version is not newer.
	 */
	private void versionNotUpdate() {
		appDiaolg = new AlertDialog.Builder(this)
				.setTitle(R.string.update_title)
				.setMessage(R.string.update_message)
				.setPositiveButton(R.string.confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								appDiaolg.dismiss();
							}
						}).create();
		appDiaolg.show();
	}

	/**
	 * Offers the update with both version names; confirming starts UpgradeService with appUrl and
	 * newVersionSize, so these must already be set by an update check.
	 */
	public void showUpDateDialog() {
		appDiaolg = new AlertDialog.Builder(this)
				.setTitle(R.string.update_title)
				.setMessage(
						"当前版本:" + currentVersionName + "发现新版本:"
								+ newVersionName)
				.setPositiveButton(R.string.confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent upgradeIntent = new Intent(SettingActivity.this, UpgradeService.class);
								upgradeIntent.putExtra("url", appUrl);
								upgradeIntent.putExtra("size", newVersionSize);
								SettingActivity.this.startService(upgradeIntent);
							}
						})
				.setNegativeButton(R.string.not_update_app,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								appDiaolg.dismiss();
							}
						}).create();
		appDiaolg.show();
	}

	/**
	 * Tests whether a file opens and reads as a zip archive. It returns false for an archive with
	 * no entries or when any IOException occurs, and true otherwise.
	 */
	private boolean checkApk(File unZipFile) {
		boolean retVal = true;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(unZipFile));// 输入源zip路径
			ZipEntry entry = null;
			boolean noEntries=true;
			// Every file entry is read to its end, so a truncated or corrupt entry raises
			// IOException here and yields false.
			while ((entry = zin.getNextEntry()) != null) {
				noEntries=false;
				if (entry.isDirectory()) {
					// 文件夹
					zin.closeEntry();
				} else {
					if (!entry.isDirectory()) {
						byte[] b = new byte[1024];
						@SuppressWarnings("unused")
						int len = -1;
						while ((len = zin.read(b)) != -1) {

						}
						zin.closeEntry();
					}

				}

			}
			
			// An archive that opens but holds no entries counts as invalid; the finally block
			// still closes the stream.
			if(noEntries){
				return false;
			}
		} catch (IOException e) {
			retVal = false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
		return retVal;
	}

	public void installAPK(File file) {
		// Opens the file with the Android package-archive MIME type so the system installer
		// handles it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
}
