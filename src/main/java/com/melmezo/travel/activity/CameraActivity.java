/*
 * Runs the capture flow of one photo. onResume opens the back camera, after asking for permission
 * on Android 6 and later, and the preview starts once both the camera and the surface exist,
 * whichever comes first. takePicture hands the JPEG to jpegCallback, which writes it on
 * httpManager's pool and posts the path back to photoTaken. A non-null photoPath marks the review
 * state: the camera is released, onResume does not reopen it, and back means retake. In that state
 * the voice bar records a note through VoiceRecorder, timed by voiceTick on mHandler, and OK
 * forwards both paths.
 */
package com.melmezo.travel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.voice.VoiceRecorder;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照: live preview of the back camera, one shot saved as a JPEG (to DCIM/旅行记/ when the
 * save-to-phone switch is on, else to the app's cache folder), then an optional voice note, then
 * AddPhotoDescriptionActivity with "path", "voicePath" and "photoposition". The gallery button
 * switches to AddPhotoListActivity.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = "CameraActivity";

	/**
	 * Request codes told apart in onRequestPermissionsResult.
	 */
	private static final int CAMERA_PERMISSION = 100;

	private static final int VOICE_PERMISSION = 101;

	/** A voice note stops by itself after this many seconds. */
	private static final int MAX_VOICE_SECONDS = 60;

	private Camera camera;

	private SurfaceHolder surfaceHolder;

	/**
	 * Set by the surface callbacks; openCamera starts the preview only when this is true,
	 * otherwise surfaceCreated starts it later.
	 */
	private boolean surfaceReady = false;

	/**
	 * Blocks a second takePicture until the first JPEG is handled; cleared when saving ends, when
	 * a shot fails, and in releaseCamera.
	 */
	private boolean taking = false;

	private ImageView previewImageView;

	private View captureBar;

	private View voiceBar;

	private TextView voiceTimeTextView;

	private TextView voiceTipTextView;

	private TextView voiceButton;

	private String photoPath;

	private String voicePath;

	private VoiceRecorder voiceRecorder;

	private boolean recording = false;

	/**
	 * Taken from elapsedRealtime, so changing the wall clock during a recording does not change
	 * the counted seconds.
	 */
	private long recordStart;

	private int photoPosition;

	/** Counts the recording seconds up on the voice bar and stops at the limit. */
	private Runnable voiceTick = new Runnable() {

		@Override
		public void run() {
			if (!recording) {
				return;
			}
			// Whole seconds since the start: 60,020 ms gives 60, which reaches the limit and stops
			// the recording.
			int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
			voiceTimeTextView.setText(seconds + "\"");
			if (seconds >= MAX_VOICE_SECONDS) {
				stopVoice();
			} else {
				// Reposts itself once a second; stopVoice removes it, and the recording check
				// above ends any tick that still runs.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// Passed on unchanged to AddPhotoDescriptionActivity; 0 when the caller gives none.
		photoPosition = getIntent().getIntExtra("photoposition", 0);
		initView();
	}

	private void initView() {
		FrameLayout container = (FrameLayout) findViewById(R.id.cameraContainer);
		SurfaceView surfaceView = new SurfaceView(this);
		// Below the picture preview, which covers it once a photo is taken.
		container.addView(surfaceView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		previewImageView = (ImageView) findViewById(R.id.previewImageView);
		captureBar = findViewById(R.id.cameraCaptureBottomBar);
		voiceBar = findViewById(R.id.cameraVoiceBottomBar);
		voiceTimeTextView = (TextView) findViewById(R.id.voiceTimeTextView);
		voiceTipTextView = (TextView) findViewById(R.id.voiceTipTextView);
		voiceButton = (TextView) findViewById(R.id.cameraVoiceImageButton);

		ImageButton captureButton = (ImageButton) findViewById(R.id.cameraCaptureImageButton);
		captureButton.setImageResource(R.drawable.capture);
		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		ImageButton cancelButton = (ImageButton) findViewById(R.id.cameraCancelImageButton);
		cancelButton.setImageResource(R.drawable.camera_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton galleryButton = (ImageButton) findViewById(R.id.cameraGalleryImageButton);
		galleryButton.setImageResource(R.drawable.camera_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is finished so leaving the list does not return to the camera.
				startActivity(new Intent(CameraActivity.this, AddPhotoListActivity.class));
				finish();
			}
		});

		voiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					stopVoice();
				} else {
					startVoiceChecked();
				}
			}
		});

		findViewById(R.id.cameraVoiceBackImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				retake();
			}
		});

		findViewById(R.id.cameraVoiceOkImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopped first so voicePath holds the finished file; it stays null when no note
				// was recorded.
				if (recording) {
					stopVoice();
				}
				Intent intent = new Intent(CameraActivity.this, AddPhotoDescriptionActivity.class);
				intent.putExtra("path", photoPath);
				intent.putExtra("voicePath", voicePath);
				intent.putExtra("photoposition", photoPosition);
				startActivity(intent);
				finish();
			}
		});

		// The screen starts in the capture state, with the preview uncovered.
		showCaptureBar();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onResume() {
		super.onResume();
		// While a taken photo is shown the camera stays closed; it opens again on retake.
		if (photoPath != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the timer and sets voicePath before the screen leaves the foreground.
		if (recording) {
			stopVoice();
		}
		// The camera is closed on every pause and opened again in onResume.
		releaseCamera();
	}

	@Override
	public void onBackPressed() {
		// Back on a taken photo means "take another one", not leaving.
		if (photoPath != null) {
			retake();
		} else {
			super.onBackPressed();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read because each request asks for a single permission.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == CAMERA_PERMISSION) {
			if (granted) {
				openCamera();
			} else {
				Toast.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
				// Without the camera the screen has nothing to do, so it closes.
				finish();
			}
		} else if (requestCode == VOICE_PERMISSION) {
			if (granted) {
				startVoice();
			} else {
				Toast.makeText(this, "没有录音权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void openCamera() {
		// Already open, for example when retake and onResume both call this; the open camera is
		// kept.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			L.e(TAG, "Camera.open failed: " + e);
			camera = null;
		}
		// open() gives null on a device without a back camera.
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int rotation = cameraRotation();
		try {
			camera.setDisplayOrientation(rotation);
			Camera.Parameters parameters = camera.getParameters();
			// The JPEG comes out upright for the way the phone is held.
			parameters.setRotation(rotation);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			L.e(TAG, "camera setup failed: " + e);
		}
		// When the surface is not ready yet, surfaceCreated starts the preview instead.
		if (surfaceReady) {
			startPreview();
		}
	}

	/**
	 * Degrees the back camera's image must turn to match the display, as Camera.CameraInfo
	 * documents it.
	 */
	private int cameraRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			// Camera id 0 is read; if its info cannot be read, 90 degrees is used.
			Camera.getCameraInfo(0, info);
		} catch (RuntimeException e) {
			return 90;
		}
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// With a sensor at 90: display at 0 gives 90, at 90 gives 0, at 270 gives (90 - 270 + 360)
		// % 360 = 180; adding 360 keeps the result from going negative.
		return (info.orientation - degrees + 360) % 360;
	}

	private void startPreview() {
		if (camera == null || surfaceHolder == null) {
			return;
		}
		try {
			// The display surface must be set before the preview can start.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			L.e(TAG, "preview failed: " + e);
		} catch (RuntimeException e) {
			L.e(TAG, "preview failed: " + e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				// not previewing
			}
			camera.release();
			camera = null;
		}
		// Reset so a shot still pending when the camera closed cannot block the next one.
		taking = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Later openCamera calls wait for surfaceCreated to start the preview.
		surfaceReady = false;
	}

	private void takePicture() {
		if (camera == null || taking) {
			return;
		}
		taking = true;
		try {
			// Only the JPEG callback is given; shutter and raw callbacks are null.
			camera.takePicture(null, null, jpegCallback);
		} catch (RuntimeException e) {
			// e.g. the preview was not running yet
			taking = false;
			Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, Camera cam) {
			if (data == null || data.length == 0) {
				taking = false;
				Toast.makeText(CameraActivity.this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
				// The preview stops after takePicture, so it is restarted for another try.
				startPreview();
				return;
			}
			httpManager.submit(new Runnable() {

				@Override
				public void run() {
					// File writing stays off the UI thread; only the result is posted back.
					final String path = savePicture(data);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							taking = false;
							if (path == null) {
								Toast.makeText(CameraActivity.this, "尴尬！照片保存失败", Toast.LENGTH_SHORT).show();
								startPreview();
							} else {
								photoTaken(path);
							}
						}
					});
				}
			});
		}
	};

	/**
	 * Writes the JPEG and returns its path, or null when it could not be written. Pictures kept in
	 * DCIM are announced to the media store so the gallery shows them.
	 */
	private String savePicture(byte[] data) {
		String dir = ImageUtils.getCameraSaveDir(this);
		// A null save folder sends the file to the cache folder and skips the media scan below.
		boolean toGallery = dir != null;
		if (dir == null) {
			dir = ImageUtils.getAvailableCacheDir(this);
		}
		// Named by local time to the second, in the form IMG_yyyyMMdd_HHmmss.jpg, with US digits
		// whatever the device language.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			L.e(TAG, "saving the picture failed: " + e);
			// The finally block still closes the stream before the null is returned.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or already failed
				}
			}
		}
		if (toGallery) {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Shows the taken picture and the voice bar; the camera is closed meanwhile.
	 */
	private void photoTaken(String path) {
		photoPath = path;
		// A new photo starts without a voice note.
		voicePath = null;
		// The camera stays closed while the photo is reviewed.
		releaseCamera();
		previewImageView.setImageBitmap(decodeSampled(path));
		previewImageView.setVisibility(View.VISIBLE);
		captureBar.setVisibility(View.GONE);
		voiceBar.setVisibility(View.VISIBLE);
		voiceTimeTextView.setText("");
		voiceTipTextView.setText("点击录音，给照片配上声音");
		voiceButton.setText("录音");
	}

	/** A screen-sized copy is enough for the preview. */
	private Bitmap decodeSampled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Halves until the next halving would drop below 1280: 4000 px wide gives 2000 (sample 2),
		// since 4000 / 4 = 1000 is too small; an unreadable file gives sample 1.
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longest / (sample * 2) >= 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Drops the taken picture and its voice note and goes back to the live preview.
	 */
	private void retake() {
		if (recording) {
			stopVoice();
		}
		// Both files are deleted so rejected shots and notes do not stay on the phone.
		removeFile(voicePath);
		removeFile(photoPath);
		voicePath = null;
		photoPath = null;
		previewImageView.setImageBitmap(null);
		showCaptureBar();
		// Reopened here directly because onResume does not run on a retake.
		openCamera();
	}

	private void removeFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			// The result of delete is not checked.
			new File(path).delete();
		}
	}

	private void showCaptureBar() {
		previewImageView.setVisibility(View.GONE);
		voiceBar.setVisibility(View.GONE);
		captureBar.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void startVoiceChecked() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, VOICE_PERMISSION);
		} else {
			startVoice();
		}
	}

	/**
	 * A new recording replaces the previous note of this photo.
	 */
	private void startVoice() {
		// Deletes the earlier note's file before the new recording starts.
		removeFile(voicePath);
		voicePath = null;
		voiceRecorder = VoiceRecorder.getInstance(this);
		voiceRecorder.startRecording();
		recording = true;
		recordStart = SystemClock.elapsedRealtime();
		voiceButton.setText("停止");
		voiceTipTextView.setText("正在录音，再点一下结束");
		voiceTimeTextView.setText("0\"");
		// First tick after one second, when the counter reads 1".
		mHandler.postDelayed(voiceTick, 1000);
	}

	private void stopVoice() {
		recording = false;
		mHandler.removeCallbacks(voiceTick);
		// The path returned by the recorder becomes the photo's note.
		voicePath = voiceRecorder.stopRecording();
		int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
		// Shows at least 1", so a very short tap does not read 0".
		voiceTimeTextView.setText(Math.max(seconds, 1) + "\"");
		voiceTipTextView.setText("已录音，点击可重录");
		voiceButton.setText("重录");
	}
}
