/*
 * Plays a video file onto a given SurfaceView and reports its start, with the duration, and its
 * stop through a callback. play toggles: if a clip is playing it stops it, otherwise it starts one
 * with the stored surface, path and callback. Every stop, whether from play, completion or an
 * IOException, goes through stopPlaying, which calls the stop callback before releasing the
 * player.
 */
package com.melmezo.travel.common.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * @描述:视频播放器类
 */
public class VideoPlayer {
	private static final String LOG_TAG = "VideoPlayer";

	private MediaPlayer mPlayer = null;

	/**
	 * True from the start of playback until stopPlaying; play uses it to choose between starting
	 * and stopping.
	 */
	boolean mStartPlaying = false;

	private VideoPlayCallback callback;

	private String videoPath = null;

	private SurfaceView surfaceView;
	
	private VideoPlayer uniqueInstance  = null;

	private VideoPlayer() {

	}

	public interface VideoPlayCallback {
		void onVideoStartCallback(long duration);

		void onVideoStopCallback();
	}

	/**
	 * The arguments are stored even when this call stops playback, so the stop callback goes to
	 * the callback passed in this call.
	 */
	public void play(SurfaceView _surfaceView, String _videoPath,
			VideoPlayCallback _callback) {
		this.videoPath = _videoPath;
		this.callback = _callback;
		this.surfaceView = _surfaceView;
		if (mStartPlaying) {
			stopPlaying();
		} else {
			startPlaying();
		}
	}
	
	/**
	 * Returns a new player on each call, so toggling with play only works on the same returned
	 * instance.
	 */
	public static VideoPlayer getInstance(){
		return new VideoPlayer();
	}

	private void startPlaying() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDisplay(surfaceHolder);
		surfaceHolder.addCallback(new Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		mStartPlaying = true;
		try {
			if(videoPath.startsWith("/Public")){
				
			}else{
				mPlayer.setDataSource(videoPath);
				mPlayer.prepare();
				mPlayer.start();
			}
			
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			// The start callback receives the player's duration as its long argument.
			callback.onVideoStartCallback(mPlayer.getDuration());

		} catch (IOException e) {
			// mPlayer is cleared first, so the release inside stopPlaying skips stop on a player
			// that never started.
			mPlayer.release();
			mPlayer = null;
			stopPlaying();
		}
	}

	private void stopPlaying() {
		callback.onVideoStopCallback();
		mStartPlaying = false;
		release();
	}

	/**
	 * Does nothing when mPlayer is already null.
	 */
	private void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
