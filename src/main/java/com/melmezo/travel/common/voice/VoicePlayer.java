/*
 * Singleton that plays one voice clip at a time and reports start (with the duration in ms),
 * per-period ticks and stop through a VoicePlayCallback. Each play call toggles: if the playing
 * flag is set it stops, otherwise it starts. Paths beginning with "/Public" are played from a
 * local copy if FileDownLoader reports one; otherwise they are downloaded in the background, and
 * the handler plays the File it receives. getInstance releases the current MediaPlayer on every
 * call after the first.
 */
package com.melmezo.travel.common.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.melmezo.travel.utils.FileDownLoader;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayer {
    private static final String LOG_TAG = "VoicePlayer";
    private static String voicePath = null;
    private static VoicePlayer uniqueInstance = null;

    private MediaPlayer mPlayer = null;
    /**
     * Set in startPlaying and cleared only in stopPlaying. release does not clear it, so after
     * getInstance the next play call still stops instead of starting.
     */
    boolean mStartPlaying = false;

    private VoicePlayCallback callback;

    public void play(String path, VoicePlayCallback callback) {
        voicePath = path;
        this.callback = callback;
        if (mStartPlaying) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    /**
     * Receives the downloaded File in msg.obj and plays it on a fresh MediaPlayer. A null obj
     * plays nothing. An IOException is only printed, which leaves mStartPlaying true.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            File file = (File) msg.obj;
            if (file != null) {
                try {
                    initMedia();
                    mPlayer.setDataSource(file.getPath());
                    mPlayer.prepare();
                    mPlayer.start();
                    startTimer(1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private VoicePlayer() {

    }

    public static VoicePlayer getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new VoicePlayer();
        } else {
            uniqueInstance.release();
            voicePath = null;
        }
        return uniqueInstance;
    }

    private void startPlaying() {
        mStartPlaying = true;
        initMedia();
        try {
            // voicePath must be non-null here, or startsWith throws.
            if (voicePath.startsWith("/Public")) {
                FileDownLoader downloader = new FileDownLoader();
                if (FileDownLoader.checkIsDownLoaded(voicePath)) {
                    String localpath = downloader
                            .converPartUrl2LocalPath(voicePath);
                    mPlayer.setDataSource(localpath);
                    mPlayer.prepare();
                    mPlayer.start();
                    startTimer(1000);
                } else {
                    downloader.downLoadFileOnBackgruand(voicePath,
                            1,
                            handler);
                }
            } else {
                mPlayer.setDataSource(voicePath);
                mPlayer.prepare();
                mPlayer.start();
                startTimer(1000);
            }
        } catch (IOException e) {
            // A failed prepare or data source goes through stopPlaying, so the callback still gets
            // onVoiceStopCallback and the flag resets.
            stopPlaying();
        }
    }

    private void initMedia() {
        mPlayer = new MediaPlayer();
        // The completion listener is installed only once the player reports prepared. A clip that
        // ends naturally then goes through stopPlaying, just like a manual stop.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                callback.onVoiceStartCallback(mPlayer.getDuration());
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });
            }
        });
    }


    private int second;
    private Timer timer;

    private void startTimer(int periodMs) {

        // Starting at -1 makes the first tick, which runs immediately, report 0, followed by 1, 2
        // and so on each period. The ticks run on the Timer thread, not the main thread.
        second = -1;
        TimerTask task = new TimerTask() {
            public void run() {
                // 每个周期回调一次，秒数自增
                callback.onTimeChange(++second);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, periodMs); // 触发task的run()方法，每隔periodMs毫秒的延时
    }

    private void stopPlaying() {
        if (timer != null) {
            timer.cancel();
        }
        callback.onVoiceStopCallback();
        mStartPlaying = false;
        release();
    }

    private void release() {
        if (mPlayer != null) {
            // After release, mPlayer is nulled, so a repeated release or a later getInstance is a
            // no-op.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public interface VoicePlayCallback {
        void onVoiceStopCallback();

        void onVoiceStartCallback(long duration);

        void onTimeChange(long second);
    }
}
