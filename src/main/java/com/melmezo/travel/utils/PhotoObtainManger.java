/*
 * Runs the profile photo update flow for an Activity. It opens the gallery picker or the camera,
 * sends the chosen image to the system crop activity, then scales the cropped file, uploads it on
 * a background task and stores the returned face URL. The host Activity must pass its
 * onActivityResult calls to getGalleryResult, getCameraResult and getCropResult, because each step
 * only starts the next activity. The request codes tell the steps apart. Upload results come back
 * through the constructor's Handler, which updates the ImageView or shows a network error toast.
 */
package com.melmezo.travel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.image.SingleImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoObtainManger {
	/**
	 * Output size in pixels requested from the crop activity. It is public, static and mutable, so
	 * a change applies to every later crop intent.
	 */
	public static int CROPWIDTH = 240;
	public static int CROPHEIGHT = 240;

	/**
	 * Static, so the camera target set by startCameraForPhoto is shared by every instance and
	 * exposed through getCameraPhotoPath.
	 */
	private static File mPhotoFile;
	private static String mPhotoPath;
	public static final int CAMERA_RESULT = 0x100;
	public static final int CROP = 0x200;
	public static final int GALLERRY = 0x101;

	/**
	 * These match Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0).
	 */
	public static final int SUCESS = -1;
	public static final int FAILURE = 0;

	private ProgressDialog progressDialog;

	private Activity context;

	private CommonPreferenceDAO dao;

	private HttpTaskManager taskManger;

	private TravelService service;

	private Handler taskHandler;

	private String uid;

	/**
	 * Written by the upload task on a worker thread and read afterwards by the runnable it posts
	 * to the UI handler.
	 */
	String faceUrl;

	private UserDAO userDao;

	private ImageView view;

	/**
	 * getCropImageIntent replaces this with the cache-dir temp.jpg before each crop.
	 */
	private Uri cropUri = Uri.parse("file:///mnt/sdcard/temp");

	private static String SDPATH = Environment.getExternalStorageDirectory()
			.toString();

	private static String photoDir;

	public static String getCameraPhotoPath() {
		return mPhotoPath;
	}

	static {
		System.out.println("SPATH =" + SDPATH);
		System.out.println(Environment.getExternalStorageDirectory()
				.getPath());
		photoDir = "/sdcard/DCIM/Camera/";
	}

	public PhotoObtainManger(Activity context, Handler mHandler, ImageView view) {
		this.context = context;
		this.taskHandler = mHandler;
		dao = new CommonPreferenceDAO(context);
		taskManger = HttpTaskManager.getInstance();
		this.service = new TravelService();
		// The login user id is read once here. Later uploads update the local user row for this
		// id.
		uid = dao.getLoginUserId();
		userDao = new UserDAO(context);
		this.view = view;
	}

	/** 从相册选取图片 */
	public void getPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		context.startActivityForResult(intent, GALLERRY);
	}

	/**
	 * 相册返回后裁剪所选图片
	 */
	public void getGalleryResult(int requestCode, int resultCode, Intent data) {
		Uri pauri = null;
		// requestCode and resultCode are ignored. A cancelled pick that returns no data or no Uri
		// starts nothing.
		if (data != null){
			pauri = data.getData();
			if(pauri!= null){
				stratCropImage(pauri);
			}
		}
	}

	/** 启动照相机拍照 */
	public void startCameraForPhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no activity can handle image capture, nothing is started.
		if (isIntentAvailable(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
			mPhotoPath = ImageUtils.getAvailableCacheDir(context) + getPhotoFileName();
			mPhotoFile = new File(mPhotoPath);
			// The camera is launched only when the file is newly created. An existing file from a
			// capture in the same second, or an IOException, leaves the camera unstarted.
			if (!mPhotoFile.exists()) {
				try {
					mPhotoFile.createNewFile();
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
					context.startActivityForResult(i, CAMERA_RESULT);
				} catch (IOException e) {
				}

			}
		}
	}

	/**
	 * 拍照返回的
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	public void getCameraResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_RESULT) {

			if (resultCode == Activity.RESULT_OK) {
				// mPhotoFile is set only by startCameraForPhoto, so it is null if the camera was
				// never launched.
				if (mPhotoFile != null) {
					stratCropImage(Uri.fromFile(mPhotoFile));
				}
			}
		}
	}

	public void stratCropImage(Uri uri) {
		Intent in = getCropImageIntent(context, uri);
		context.startActivityForResult(in, CROP);
	}

	public Bitmap getCropResult(int requestCode, int resultCode, Intent data) {
		Bitmap b = null;
		if (requestCode == CROP) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The crop intent asks for return-data, so a bitmap may come back in the
					// "data" extra. The upload below reads the temp.jpg file instead.
					if (data != null && data.getExtras() != null) {
						b = (Bitmap) data.getExtras().get("data");
					}
					// Uploads the file that the crop activity wrote to the cache dir, scaled with
					// a 1200 by 1200 target. The 80x80 bitmap returned by this call is discarded
					// here.
					thumbImageAndUpload(ImageUtils.getAvailableCacheDir(context) + "temp.jpg", 1200, 1200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				b = null;
			}
		}
		return b;
	}

	/**
	 * 根据宽，高缩放图片，上传
	 */
	private Bitmap thumbImageAndUpload(String file, int width, int height) {
		Bitmap bitmap = ProcessImageUtil.thumb(file, width, height);
		final String portraitPath = ProcessImageUtil.saveImageToSDCard(bitmap);
		System.out.println(portraitPath);
		// The dialog is shown on the calling thread before the task is submitted. It is dismissed
		// only by the finally block's posted runnable.
		progressDialog = ProgressDialog.show(context, "提示", "正在上传照片....");
		progressDialog.setCancelable(true);
		taskManger.submit(new Runnable() {
			@Override
			public void run() {
				// 此处执行异步任务, 注意不能修改 UI 组件

				try {
					// Runs on the HttpTaskManager thread. A ServiceException skips the local
					// update and the image refresh.
					faceUrl = service.invokeSetFace(dao.getSessionId(), portraitPath);
				
					ArrayList<UserEntity> list = userDao.query(null, "id=?", new String[] { uid }, null);
					// Only the first matching row is updated. If no local row exists, the URL is
					// shown but not stored.
					if (list.size() > 0) {
						UserEntity u = list.get(0);
						u.setFace(faceUrl);
						userDao.update(u, "id=?", new String[] { uid });
					}
					taskHandler.post(new Runnable() {
						@Override
						public void run() {
							SingleImageLoader.getInstance().setHeadImage(view, faceUrl);
						}
					});
				} catch (ServiceException e) {

					taskHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(context, R.string.network_bad);

						}
					});

				} finally {
					// Posted from finally, so the dialog closes after both success and
					// ServiceException.
					taskHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});

				}

			}
		});

		// A separate 80x80 thumbnail of the same file is built while the upload runs and is
		// returned.
		return ProcessImageUtil.thumb(file, 80, 80);
	}

	private Intent getCropImageIntent(Context context, Uri uri) {
		// Every crop overwrites the same temp.jpg, which getCropResult later reads.
		cropUri = Uri.fromFile(new File(ImageUtils.getAvailableCacheDir(context) + "temp.jpg"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROPWIDTH);
		intent.putExtra("outputY", CROPHEIGHT);
		intent.putExtra("outputformat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** 相机或相册是否可用 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities that can answer an implicit startActivity call.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0)
			return true;
		else
			return false;
	}

	// 按当前时间生成文件名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal, which gives names of the form IMG_yyyyMMdd_HHmmss.jpg that
		// are unique only to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

}
