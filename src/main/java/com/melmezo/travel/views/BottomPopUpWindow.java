/*
 * Shows a PopupWindow along the bottom of a given Window and dims that window while it is open.
 * show darkens the window alpha from 1 to 0.4, and dismissal brightens it back from 0.4 to 1.
 * AlphaRunnable drives each change in steps by reposting itself on the caller's Handler.
 * MyPopupWindow lets an OnBeforeDismissListener veto a dismiss, and OnDismissListener hears about
 * it after the popup has closed.
 */
package com.melmezo.travel.views;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melmezo.travel.R;

/**
 * <pre>
 * 底部弹出
 * </pre>
 */
public class BottomPopUpWindow {
    private MyPopupWindow popupWindow;

    private Handler mHandler;
    private AlphaRunnable upRunnable;
    private AlphaRunnable downRunnable;

    public interface OnBeforeDismissListener {
        boolean onDismiss();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener onDismissListener;
    private Window window;

    /**
     * The popup fills the width and takes focus. INPUT_METHOD_NEEDED with ADJUST_RESIZE lets a
     * soft keyboard open for the popup and resize it. Every alpha step runs on the given handler's
     * thread.
     */
    public BottomPopUpWindow(View innerView, Window window, int height, Handler handler) {
        this.window = window;
        mHandler = handler;
        popupWindow = new MyPopupWindow(innerView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(false);// 设置点击窗口外部是否消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 停止弹出时的变暗动画,再恢复背景亮度
                upRunnable.setIsStop(true);
                // Brightening always starts from 0.4, whatever alpha the stopped darkening had
                // reached, because backgroundAlpha first sets fromAlpha.
                backgroundAlpha(0.4f, 1f, 330, false);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnBeforeDismissListener(OnBeforeDismissListener onBeforeDismissListener) {
        popupWindow.onBeforeDismissListener = onBeforeDismissListener;
    }

    /**
     * The alpha jumps to fromAlpha at once and then moves in 10 ms steps. With the values used
     * here (330 ms, 1 to 0.4), that gives 330 / 10 = 33 steps of (0.4 - 1) / 33, about -0.018
     * each.
     */
    public void backgroundAlpha(float fromAlpha, float toAlpha, int maxTime, boolean isUp) {
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = fromAlpha;
        window.setAttributes(lp);
        int time = 10;
        int maxPerTime = maxTime / time;
        if (isUp) {
            // Each direction keeps one runnable, created on first use. Later calls reuse it
            // through reset, which restarts the step count but keeps the step size and
            // LayoutParams from that first call.
            if (upRunnable == null) {
                upRunnable = new AlphaRunnable(fromAlpha, toAlpha, lp, maxPerTime,time);
            } else {
                upRunnable.reset();
            }
            upRunnable.start();
        } else {
            if (downRunnable == null) {
                downRunnable = new AlphaRunnable(fromAlpha, toAlpha, lp, maxPerTime,time);
            } else {
                downRunnable.reset();
            }
            downRunnable.start();
        }
    }

    public void setContentView(View view) {
        popupWindow.setContentView(view);
    }


    public void show() {
        // Darkening starts before the popup is shown.
        backgroundAlpha(1f, 0.4f, 330, true);
        popupWindow.getContentView().setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    /**
     * True from the start of brightening until its last step or a stop.
     */
    public boolean isDownAnimationPlaying() {
        return downRunnable != null && !downRunnable.isStop;
    }

    private class MyPopupWindow extends PopupWindow {

        public OnBeforeDismissListener onBeforeDismissListener;

        public MyPopupWindow(View contentView, int width, int height, boolean focus) {
            super(contentView, width, height, focus);
        }

        @Override
        public void dismiss() {
            // A listener that returns true keeps the popup open, so the PopupWindow dismiss
            // callback and the brightening never run.
            if (onBeforeDismissListener == null || !onBeforeDismissListener.onDismiss()) {
                super.dismiss();
            }


        }
    }

    class AlphaRunnable implements Runnable {
        private int alphaTime = 0;
        private WindowManager.LayoutParams lp;
        private int maxTime;
        private int interTime;
        private float interAlpha;
        private boolean isStop;
        public void setIsStop(boolean isStop) {
            this.isStop = isStop;
        }

        public AlphaRunnable(float fromAlpha, float toAlpha, WindowManager.LayoutParams lp, int maxTime,int interTime) {
            this.lp = lp;
            this.maxTime = maxTime;
            this.interTime=interTime;
            // Per-step change: the total alpha change spread evenly over maxTime steps.
            interAlpha = (toAlpha - fromAlpha) / maxTime;
            // A new runnable counts as stopped until start clears the flag.
            isStop = true;
        }

        @Override
        public void run() {
            // A step is applied before isStop is checked, so a run already queued when the flag is
            // set still moves alpha once more.
            alphaTime++;
            lp.alpha += interAlpha;
            window.setAttributes(lp);
            // Reposts until maxTime steps are done or a stop is requested, then marks itself
            // stopped so isDownAnimationPlaying turns false.
            if (alphaTime<maxTime&&!isStop){
                mHandler.postDelayed(this,interTime);
            }else {
                this.isStop = true;
            }
        }

        public void start() {
            isStop = false;
            mHandler.post(this);
        }

        /**
         * Only clears the counter and flag; start must follow to post the first step.
         */
        public void reset() {
            isStop = false;
            alphaTime=0;
        }
    }
}
