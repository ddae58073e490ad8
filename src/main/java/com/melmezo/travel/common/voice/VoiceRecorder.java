/*
 * Singleton around MediaRecorder that records microphone audio as AAC in an MPEG-4 file named from
 * the current time, in a cache folder chosen by ImageUtils. stopRecording returns the path at once
 * and stops and releases the recorder about 500 ms later on a separate thread. The context is kept
 * only from the first getInstance call. Later calls release any active recorder and clear the
 * path.
 */
package com.melmezo.travel.common.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.melmezo.travel.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceRecorder {

    private static final String LOG_TAG = "VoiceRecorder";
    private static String voicePath = null;
    private static VoiceRecorder uniqueInstance = null;
    public static Context context = null;

    private MediaRecorder mRecorder = null;
    boolean mStartRecording = false;

    private VoiceRecorder() {

    }

    public static VoiceRecorder getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new VoiceRecorder();
            // Static and set only on first creation, so contexts passed to later calls are
            // ignored.
            VoiceRecorder.context = context;
        } else {
            uniqueInstance.release();
            voicePath = null;
        }
        return uniqueInstance;
    }

    public void startRecording() {
        mStartRecording = true;

        // The name has one-second resolution: voice_ + yyyyMMddHHmmss + .mp4.
        voicePath = getNewRecordFile().getAbsolutePath();
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, then prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(voicePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // Nothing is recorded, so stopRecording returns no path.
            voicePath = null;
        }
    }

    public String stopRecording() {
        mStartRecording = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                release();
            }
        }).start();

        // Returns the path stored when recording started, or null if prepare or start failed.
        return voicePath;
    }

    public void release() {
        try {
            if (mRecorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example on a very short press. It is caught so that release
                    // still runs.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mRecorder.release();
                mRecorder = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private File getNewRecordFile() {
        Date date = new Date();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = "voice_" + dateformat1.format(date) + ".mp4";
        File fileFolder = new File(ImageUtils.getAvailableCacheDir(context));
        return new File(fileFolder, filename);
    }

}
