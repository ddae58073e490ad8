/*
 * Settings screen that inflates its layout and then, in onActivityCreated, sets up its helpers,
 * shows the installed version name, binds the rows and switches, and wires their actions.
 * findViews must run after preferenceDAO is built, because it seeds both switches from stored
 * preferences, and attachActionToView must run after findViews, because it sets listeners on the
 * fields that findViews fills. The update check and cache clearing each submit a task to
 * httpManager and post their view work through mHandler. The class also has helpers to start
 * UpgradeService with a download URL and size, to test that a zip archive reads through, and to
 * open the system package installer.
 */
package com.melmezo.travel.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.AboutUsActivity;
import com.melmezo.travel.activity.AppRecommendActivity;
import com.melmezo.travel.activity.FeedbackActivity;
import com.melmezo.travel.activity.ModifyPersonInfoActivity;
import com.melmezo.travel.activity.ShareSettingActivity;
import com.melmezo.travel.common.update.UpgradeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.VersionEntity;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.LogoutDialog;
import com.melmezo.travel.views.MySwitch;
import com.melmezo.travel.views.UpgradeDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SettingFragment extends BaseFragment{

	private RelativeLayout shareSetting;	
	private RelativeLayout modifyPersonInfo;
	private RelativeLayout appRecommend;
	private RelativeLayout feedback;
	private RelativeLayout about_us;
	private RelativeLayout refresh_version;
	private RelativeLayout clear_cache;
	private Button exitButton;
	private MySwitch wifi_sync_photo;
	private MySwitch save_to_mobilephoto;
	private CommonPreferenceDAO preferenceDAO;
	private VersionEntity versionEntity;
	private TravelService service;
	private LoadingDialog loadingDialog;
	private TextView versionTextView;
	private String currentVersionName;
	/**
	 * Holds versionCode as a string, e.g. code 12 becomes "12".
	 */
	private String currentVersionCode;
	private String appUrl;
	/**
	 * Copied from the server's VersionEntity and sent as the "size" extra to UpgradeService.
	 */
	private int newVersionSize;
	private File apkFile;
	private File apkFileCache;
    /**
     * The last dialog built by versionNotUpdate or showUpDateDialog; their button listeners
     * dismiss it through this field.
     */
    AlertDialog appDiaolg;
    private PackageManager pm; //用于获取app版本号
    private String apkName;
    private String newVersionName;  //新版本号
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Hides a button that belongs to the host activity's layout, not to this fragment's view.
		getActivity().findViewById(R.id.botRightBtn).setVisibility(View.GONE);
		
		preferenceDAO = new CommonPreferenceDAO(getActivity());
		service = new TravelService();		
		pm = getActivity().getPackageManager();
		// Can be null when external storage is unavailable.
		apkFileCache = getActivity().getExternalCacheDir();
		
		loadingDialog = new LoadingDialog(getActivity());
		
		// Must run before the label is set; if the lookup throws, currentVersionName stays null.
		getVersionNameAndCode();
		versionTextView = (TextView) getActivity().findViewById(R.id.version);
        versionTextView.setText(currentVersionName);
        
		findViews();
		attachActionToView();
	}	


	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Starts the given activity class with a plain explicit intent and no extras.
	 */
	private void JumpTo(Class<?> c)
	{
		Intent intent = new Intent(getActivity(), c);
		startActivity(intent);
	}
	
	private void attachActionToView()
	{
		//分享设置
		shareSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(ShareSettingActivity.class);
			}
		});
		
		//修改个人信息
		modifyPersonInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(ModifyPersonInfoActivity.class);
			}
		});
		
		//推荐应用
		appRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(AppRecommendActivity.class);
			}
		});
		
		//反馈
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(FeedbackActivity.class);
			}
		});		
				
		//关于我们
		about_us.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpTo(AboutUsActivity.class);
			}
		});
		
		//更新
		refresh_version.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 实现向服务器请求更新
				httpManager.submit(new Runnable() {
					
					@Override
					public void run() {
						try {
							// A failure here, or any other exception in the call, goes to the
							// catch below and shows the network toast instead of a dialog.
							versionEntity=service.invokeCheckUpdate();
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// These fields are filled before the comparison so that
									// showUpDateDialog can later read the URL, name and size.
									appUrl = versionEntity.getUrl();
									newVersionName = versionEntity.getVersion();//取得新版本号
									newVersionSize = versionEntity.getSize();
									// Dot-separated parts are compared numerically, part by part.
									if(UpgradeDialog.compareVersionNames(currentVersionName, versionEntity.getVersion()) < 0)
									{
										// This is a local variable, so the appDiaolg field keeps
										// whatever dialog it held before.
										AlertDialog appDiaolg = new UpgradeDialog(getActivity(), versionEntity);
										appDiaolg.show();
									}
									else
									{	
										versionNotUpdate();
									}
								}
							});
						} catch (Exception e) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), R.string.network_bad, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});
		
		//清除缓存
		clear_cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown on the click thread before the task is submitted and is
				// dismissed only in the posted callback, after the DAO has finished clearing.
				loadingDialog.setTitile("正在清除...");
				loadingDialog.show();
				
				httpManager.submit(new Runnable() {
					
					@Override
					public void run() {
						// getActivity() is read on the task's thread, so it returns null if the
						// fragment has been detached by then.
						preferenceDAO.clearCacheDir(getActivity());
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								loadingDialog.dismiss();
								Toast.makeText(getActivity(), R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
		
		//退出
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener is replaced below, because a view keeps only the listener set
				// last; tapping exit therefore shows LogoutDialog.
				preferenceDAO.Logout();
			}
		});

		wifi_sync_photo.setOnCheckedChangeListener(new MySwitch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MySwitch switchView, boolean isChecked) {
				
				// Each toggle is written to preferences at once; findViews reads the saved value
				// back as the initial checked state.
				preferenceDAO.setWifiSync(isChecked);
				
			}
		});

		save_to_mobilephoto.setOnCheckedChangeListener(new MySwitch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MySwitch switchView, boolean isChecked) {
				
				preferenceDAO.setLocalSave(isChecked);
				
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LogoutDialog(getActivity()).show();
			}
		});
		
	}
	
	private void findViews()
	{
		shareSetting = (RelativeLayout) getActivity().findViewById(R.id.share_setting);
		modifyPersonInfo = (RelativeLayout) getActivity().findViewById(R.id.modifyPersonInfo);
		appRecommend = (RelativeLayout) getActivity().findViewById(R.id.appRecommend);
		feedback = (RelativeLayout) getActivity().findViewById(R.id.feedback);
		about_us = (RelativeLayout) getActivity().findViewById(R.id.about_us);
		refresh_version = (RelativeLayout) getActivity().findViewById(R.id.refresh_version);
		clear_cache = (RelativeLayout) getActivity().findViewById(R.id.clear_cache);
		exitButton = (Button) getActivity().findViewById(R.id.exit_button);
		wifi_sync_photo = (MySwitch) getActivity().findViewById(R.id.wifi_sync_photo);
		save_to_mobilephoto = (MySwitch) getActivity().findViewById(R.id.save_to_mobilephoto);
		
		// setChecked runs before attachActionToView registers the listeners, so seeding the
		// switches does not write the same values back.
		wifi_sync_photo.setChecked(preferenceDAO.isWifiSync());
		save_to_mobilephoto.setChecked(preferenceDAO.isLocalSave());
	}
	
	private void getVersionNameAndCode(){		
		 try {
            // The version fields are read from the app's own package entry; a lookup failure is
            // only printed.
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            currentVersionName=packageInfo.versionName;
            currentVersionCode=packageInfo.versionCode+"";

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void versionNotUpdate()
	{
		// The builder result is stored in the field first, so the positive button can dismiss it.
		appDiaolg = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.update_title)
		.setMessage(R.string.update_message)
		.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appDiaolg.dismiss();
			}
		})
		.create();
		appDiaolg.show();
	}
	
	public void showUpDateDialog()
	{
		appDiaolg = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.update_title)
		.setMessage("当前版本:" +currentVersionName + "发现新版本:" + newVersionName)
		.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming hands the download URL and size to UpgradeService; the dialog closes
				// on its own after a button click.
				Intent upgradeIntent = new Intent(getActivity(), UpgradeService.class);
				upgradeIntent.putExtra("url", appUrl);
				upgradeIntent.putExtra("size", newVersionSize);
				getActivity().startService(upgradeIntent);
			}
		})
		.setNegativeButton(
				R.string.not_update_app,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						appDiaolg.dismiss();				               
					}
				})
		.create();
		appDiaolg.show();
	}	

	/**
	 * 检查 apk 压缩包能否完整读取（空包视为无效）
	 */
	private boolean checkApk(File unZipFile)
	{
		// Returns true only if the archive opens, has at least one entry and every file entry
		// reads to its end; an empty archive or any IOException gives false.
		boolean succeed = true;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(unZipFile));
			boolean noEntries = true;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				noEntries = false;
				// Directory entries carry no data to read, so they are closed and skipped.
				if (entry.isDirectory()) {
					zin.closeEntry();
					continue;
				}
				// Reading each entry to the end makes the stream decompress it in full, which
				// raises an IOException on corrupt or truncated data.
				byte[] b = new byte[1024];
				while (zin.read(b) != -1) {
				}
				zin.closeEntry();
			}
			if (noEntries) {
				succeed = false;
			}
		} catch (IOException e) {
			succeed = false;
		} finally {
			// A failure while closing is ignored, so it cannot change the result.
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
		return succeed;
	}
	
    /**
     * 安装 apk 文件
     */
    public void installAPK(File file) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
    	startActivity(i);
    }   
    
}
