/*
 * Screen that records a short clip from the camera into the cache directory. It lets the user
 * replay the clip on the same surface and returns its path and a thumbnail path to the caller.
 * onCreate opens the camera, and the surface callback starts the preview once the surface exists.
 * The button handler then drives recording and playback through onRecord and onPlay. The camera,
 * recorder and player are shared fields, each set to null after release so later steps can test
 * for it, and the recorder is stopped before the camera is freed.
 */
package com.melmezo.travel.common.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.VideoUtil;
import com.melmezo.travel.views.VideoButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings( { "deprecation", "unused" })
public class VideoActivity extends Activity {
	private static final String LOG_TAG = "RecordActLog";
	private String videoPath;
	private String photoPath;

	// Opened in onCreate and released once a recording stops; null when opening failed or after
	// release.
	private Camera mCamera;

	private MediaRecorder mRecorder = null;

	private MediaPlayer mPlayer = null;

	// True while no playback is running; startPlaying clears it and stopPlaying sets it again.
	boolean mStartPlaying = true;

	// Same pattern for recording: cleared by startRecording, set again by stopRecording.
	boolean mStartRecording = true;

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;

	private ImageView iv_play_video, record_ok, record_back;
	private Button video_retry;
	private VideoButton video_bt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addvideo);

		Bundle mBundle = this.getIntent().getExtras();

		iv_play_video = (ImageView) findViewById(R.id.iv_play_video);
		video_bt = (VideoButton) findViewById(R.id.video_bt);
		record_back = (ImageView) findViewById(R.id.record_back);
		record_ok = (ImageView) findViewById(R.id.record_ok);

		video_retry = (Button) findViewById(R.id.video_retry);

		// Opened before the surface callback is added, so surfaceCreated finds the camera ready
		// for preview.
		safeCameraOpen();

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The preview surface is fixed at 480 by 480, while the recorder below asks for 720 by 480
		// frames.
		mSurfaceHolder.setFixedSize(480, 480);
		mSurfaceHolder.setKeepScreenOn(true);

		mSurfaceHolder.addCallback(new SurfaceCallback());

	}

	// Click handler for all five controls; the record button only stops a running recording, while
	// retry deletes the previous files and starts a new one.
	public void btnOnclick(View v) {
		switch (v.getId()) {
		// 录制按钮
		case R.id.video_bt:
			onRecord(false);
			break;
		// 播放按钮
		case R.id.iv_play_video:
			onPlay(true);
			break;
		// 重试按钮
		case R.id.video_retry:
			removeCacheFile();
			onPlay(false);
			onRecord(true);
			break;
		// 录制确定按钮
		case R.id.record_ok:
			// Playback is released before the result is set and the screen closes.
			onPlay(false);
			Intent intent = new Intent();
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("photoPath", photoPath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// 录制取消按钮
		case R.id.record_back:
			removeCacheFile();
			onPlay(false);
			finish();
			break;

		default:
			break;
		}
	}

	// Plays videoPath on the same surface as the preview; an IOException from setDataSource or
	// prepare is caught with no further action.
	private void startPlaying() {
		mStartPlaying = false;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(videoPath);
			mPlayer.setDisplay(mSurfaceHolder);
			mPlayer.prepare();
			mPlayer.start();
			// When the clip ends, onPlay(false) releases the player and shows the play icon again.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onPlay(false);
				}
			});
		} catch (IOException e) {
		}
	}

	private void stopPlaying() {
		mStartPlaying = true;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void onPlay(boolean start) {
		if (start) {
			startPlaying();
			iv_play_video.setVisibility(View.GONE);
		} else {
			stopPlaying();
			iv_play_video.setVisibility(View.VISIBLE);
		}
	}

	// Starting hides the play and retry controls before the recorder starts; stopping reverses
	// this and shows the confirm, back, play and retry controls.
	private void onRecord(boolean start) {
		if (start) {
			iv_play_video.setVisibility(View.GONE);
			video_retry.setText("重录");
			video_retry.setVisibility(View.GONE);

			startRecording();
			video_bt.setVisibility(View.VISIBLE);
			video_bt.startCountTime();
		} else {
			video_bt.stopCountTime();
			video_bt.setVisibility(View.GONE);

			stopRecording();
			record_ok.setVisibility(View.VISIBLE);
			record_back.setVisibility(View.VISIBLE);
			iv_play_video.setVisibility(View.VISIBLE);
			video_retry.setVisibility(View.VISIBLE);
		}
	}

	private void startRecording() {
		mStartRecording = false;
		try {
			// The path is set before prepare, so even a failed start leaves videoPath pointing at
			// the intended file for removeCacheFile.
			File file = getNewRecordFile();
			videoPath = file.getAbsolutePath();
			mRecorder = new MediaRecorder();
			// Skipped when an earlier stopRecording has already freed the camera, as on a retry;
			// unlock hands the camera over to the recorder.
			if (mCamera != null) {
				mCamera.unlock();
				mRecorder.setCamera(mCamera);
			}

			mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// MediaRecorder setters must keep this order: sources, then output format, then
			// encoders and sizes, then output file, prepare and start.
			mRecorder.setVideoSize(720, 480);
			mRecorder.setVideoFrameRate(15);
			// Ten seconds, since MediaRecorder takes the limit in milliseconds.
			mRecorder.setMaxDuration(10000);

			mRecorder.setOutputFile(videoPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// A recorder that did not prepare cannot be stopped, so it is dropped here.
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void stopRecording() {
		mStartRecording = true;
		// stop() throws if recording captured no data. A recorder that failed to prepare was
		// already dropped.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}

		// The camera is freed only after the recorder that was using it has stopped.
		stopPreviewAndFreeCamera();

		// photoPath holds whatever VideoUtil returns for the new clip in the cache directory.
		photoPath = VideoUtil.getVideoThumbnail(videoPath,
				ImageUtils.getAvailableCacheDir(this));
	}

	// Names are video_ plus fourteen digits from year down to second, so two calls in the same
	// second give the same file.
	private File getNewRecordFile() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = "video_" + format.format(date) + ".mp4";
		File fileFolder = new File(ImageUtils.getAvailableCacheDir(this));
		return new File(fileFolder, filename);
	}

	/**
	 * 获取预览角度
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Any rotation value outside the four Surface constants keeps this default of 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		default:
			break;
		}
		return degree;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();

		// The recorder is stopped before the camera it records from is freed; finish() covers
		// leaving while recording is still running.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		stopPreviewAndFreeCamera();
	}

	// Returns true only when Camera.open gave a non-null camera; an exception, such as the camera
	// being in use, is printed and leaves mCamera null.
	private boolean safeCameraOpen() {
		boolean qOpened = false;

		try {
			mCamera = Camera.open();
			qOpened = (mCamera != null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qOpened;
	}

	private void stopPreviewAndFreeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// Deletes the recorded clip and its thumbnail if they exist as regular files; null paths are
	// skipped, so calling it before any recording does nothing.
	private void removeCacheFile() {
		if (videoPath != null) {
			File videoFile = new File(videoPath);
			if (videoFile.isFile()) {
				videoFile.delete();
			}
		}
		if (photoPath != null) {
			File photoFile = new File(photoPath);
			if (photoFile.isFile()) {
				photoFile.delete();
			}
		}
	}

	// Starts the camera preview once the surface exists; preview failures are printed and
	// otherwise ignored.
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (mCamera != null) {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
