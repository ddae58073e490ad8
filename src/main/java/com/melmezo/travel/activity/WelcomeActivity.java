/*
 * Splash screen that shows a randomly chosen cover with an entry animation and, after two seconds,
 * starts the update service, opens the main screen and closes itself. At startup it also updates
 * the notice count and starts push registration with the "api_key" meta value. Two background
 * tasks run in parallel: one loads a server-chosen background into the cover view, and the other
 * prefetches the first page of travels into the database.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.baidu.android.pushservice.PushManager;
import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.notice.NoticeUtil;
import com.melmezo.travel.common.push.Utils;
import com.melmezo.travel.common.update.TravelUpdateService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

    private ImageLoadView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        loadView = (ImageLoadView) findViewById(R.id.welcomeCoverView);

        // The product stays below 2.99, so the cast gives 0, 1 or 2; for example 0.8 gives 2.392,
        // which becomes 2 and selects cover3.
        int pos = (int)(Math.random()*2.99);
        switch (pos) {
            case 0:
                loadView.setImageResource(R.drawable.cover1);
                break;
            case 1:
                loadView.setImageResource(R.drawable.cover2);
                break;
            case 2:
                loadView.setImageResource(R.drawable.cover3);
                break;
            default:
                break;
        }

        // The combined effect: the image is held at 1.1 times its size, drifts 30 pixels up and
        // left over 3 seconds, and fades in from half to full opacity over 1.2 seconds.
        // setFillAfter keeps each final state. AnimationSet(true) makes the three share one
        // interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.1f, 1.1f, 1.1f);
        scaleAnimation.setDuration(10);
        scaleAnimation.setFillAfter(true);  
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -30, 0, -30);
        translateAnimation.setDuration(3000);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(1200);
        alphaAnimation.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        loadView.startAnimation(animationSet);

        NoticeUtil.updateNoticeNum(getApplicationContext());
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));

        // After 2000 ms the splash finishes, before the 3000 ms drift ends; calling finish keeps
        // Back from returning to it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startService(new Intent(getApplicationContext(), TravelUpdateService.class));
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }, 2000);

        // The default background address is fetched off the UI thread and given to loadView
        // together with mHandler.
        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                TravelService service = new TravelService();
                String bg = service.invokeDefaultBg();
                loadView.setImageUrl(bg, mHandler);
            }
        });

        httpManager.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    TravelService travelService = new TravelService();
                    // Prefetches the first page of ten travels and tags each one with state 4.
                    ArrayList<TravelEntity> travelList = travelService.invokeTravels(10, 1);
                    for (TravelEntity entity : travelList) {
                        entity.setState(4);
                    }
                    // Old state 4 rows are deleted only when the new page is not empty, so an
                    // empty reply keeps the previous cache. Any exception is printed and nothing
                    // is shown to the user.
                    if(travelList.size() > 0) {
                        TravelDAO travelDAO = new TravelDAO(WelcomeActivity.this);
                        travelDAO.delete("state = ?", new String[]{"4"});
                        travelDAO.insert(travelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        });
    }

}
