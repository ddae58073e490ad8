/*
 * Records a voice clip while the record button is held, shows the elapsed whole seconds, and then
 * plays the clip back when the same button is tapped. The field voicePath holds the dialog's
 * state: null means the touch listener records, and non-null means touches fall through to the
 * click listener for playback. Retry deletes the clip and returns to the null state. Confirm
 * dismisses the dialog and passes the path and duration to the listener, while cancel only
 * dismisses and notifies. Showing the dialog again discards any clip left from the last time.
 */
package com.melmezo.travel.common.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.views.VoiceButton;

import java.io.File;
import java.util.Timer;

public class VoiceDialog extends Dialog {

    private static final String LOG_TAG = "AddVoiceActivity";
    private String voicePath = null;

    private VoiceRecorderListener voiceRecorderListener;
    public static String EXTRAS_PHOTOPATH = "photoPath";
    private VoiceButton record_take;
    private int voiceDuration = 0;
    private TextView voiceDurationTextView;
    private Timer timer;
    public Context context;
    public View view;

    public VoiceDialog(Context context, VoiceRecorderListener voiceRecorderListener) {
        super(context, R.style.photoDialog);
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.setOwnerActivity((Activity) context);
        view = LayoutInflater.from(context).inflate(R.layout.addvoice, null);
        setContentView(view);

        this.voiceRecorderListener = voiceRecorderListener;
        record_take = (VoiceButton) this.findViewById(R.id.record_take);
        voiceDurationTextView = (TextView) this.findViewById(R.id.voiceDurationTextView);

        timer = new Timer();

        this.setRecordOnTouchListener();
    }

    private void setRecordOnTouchListener() {

        // If a recorder instance already exists, getInstance releases its MediaRecorder and clears
        // its stored path before returning it.
        final VoiceRecorder recorder = VoiceRecorder.getInstance(this.context);

        record_take = (VoiceButton) VoiceDialog.this.findViewById(R.id.record_take);
        final Button record_retry = (Button) this.findViewById(R.id.record_retry);
        Button voice_ok = (Button) this.findViewById(R.id.voice_ok);
        Button voice_cancel = (Button) this.findViewById(R.id.voice_cancel);
        record_take.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isIntercept = false;
                // Returning true consumes the event, so no click fires while recording. The
                // ACTION_UP that sets voicePath also returns true, so releasing the button does
                // not start playback at once. Once a clip exists, false lets the tap reach the
                // click listener.
                if (voicePath == null) {
                    isIntercept = true;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            record_take.setImageResource(R.drawable.voice_taking);
                            recorder.startRecording();
                            // Taken just before the ticker starts. The handler measures elapsed
                            // time from this value.
                            startTime = System.currentTimeMillis();
                            // The runnable posts itself again every 1000 ms, so this starts a
                            // ticking duration display until ACTION_UP or ACTION_CANCEL removes it.
                            handler.postDelayed(runnable, 0);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            record_take.setImageResource(R.drawable.voice_play);
                            // ACTION_UP and ACTION_CANCEL both stop recording and the ticker.
                            voicePath = recorder.stopRecording();
                            handler.removeCallbacks(runnable);
                            // Without a clip there is nothing to retry: the next press records again.
                            VoiceDialog.this.findViewById(R.id.record_retry).setVisibility(voicePath == null ? View.GONE : View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                return isIntercept;
            }
        });
        record_take.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (voicePath != null) {
                    // Each tap calls getInstance, which releases any current MediaPlayer. play
                    // then either stops or starts depending on the player's playing flag. A tap
                    // during playback therefore ends in onVoiceStopCallback, which restores the
                    // play icon.
                    VoicePlayer.getInstance().play(voicePath, new VoicePlayer.VoicePlayCallback() {
                        @Override
                        public void onVoiceStopCallback() {
                            record_take.setImageResource(R.drawable.voice_play);
                            record_take.stopPlayAnimation();
                        }

                        @Override
                        public void onVoiceStartCallback(long duration) {
                            record_take.setImageResource(R.drawable.voice_pause);
                            record_take.startPlayAnimation(duration);
                        }

                        @Override
                        public void onTimeChange(long second) {

                        }
                    });
                }
            }
        });
        //重新录制
        record_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });
        //录音确定
        voice_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (voicePath == null) {
                    Toast.makeText(context, "还没有录音", Toast.LENGTH_SHORT).show();
                } else {
                    VoiceDialog.this.dismiss();
                    // voiceDuration is the last value the ticker computed, in whole seconds.
                    voiceRecorderListener.onComplete(voicePath, voiceDuration);
                }

            }
        });

        voice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceDialog.this.dismiss();
                voiceRecorderListener.onCancel();

            }
        });
    }


    /**
     * Callers reach this only with a non-null voicePath: retry is visible only then, and show
     * checks for it. new File would throw on null.
     */
    private void reset() {
        File f = new File(voicePath);
        if (f.exists()) {
            if (!f.delete())
                System.out.println("请关闭使用该文件的所有进程或者流！！");
            else
                System.out.println(f.getName() + " 成功被删除！");
        }
        voicePath = null;
        record_take.setImageResource(R.drawable.voice);
        voiceDurationTextView.setText(R.string.record_voicetip);
        VoiceDialog.this.findViewById(R.id.record_retry).setVisibility(View.GONE);
    }


    /**
     * The only message code the handler acts on.
     */
    private final int MESSAGE_DURATION = 0;
    private long startTime;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
     * text view is updated on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DURATION:
                    // Integer division truncates: 2999 ms since startTime gives 2, and 3000 ms
                    // gives 3.
                    voiceDuration = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    voiceDurationTextView.setText(voiceDuration + "秒");
                    break;
            }
        }
    };
    private Runnable runnable = new Runnable() {
        public void run() {
            // It sends the update as a message and then re-posts itself. The first tick runs right
            // away, because the ACTION_DOWN post uses a delay of 0.
            handler.sendEmptyMessage(MESSAGE_DURATION);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void show() {
        // reset runs after super.show, so a clip from an earlier showing is deleted and the UI
        // returns to its initial tip text.
        super.show();
        if (voicePath != null)
            reset();
    }
}
