/*
 * Creates a new travel album. The user enters a title and picks a visibility value
 * (authorityStatus) and a photo source (isGallery). Confirming inserts a TravelEntity with a new
 * local id on an httpManager thread, stores its id as the last edited travel, opens the next
 * screen and finishes. The network type read once in initView decides whether the next screen is
 * the simple detail screen or a photo source screen. The confirm button is disabled while the task
 * runs, and is re-enabled afterwards whether the insert succeeded or failed.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ConnectedState;
import com.melmezo.travel.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CreateTravelActivity extends BaseActivity {

    private Button setSelfButton;

    private Button setOthersButton;

    private Button cameraButton;

    private Button galleryButton;

    private ImageView des1ImageView;

    private ImageView des2ImageView;

    private ImageView guideImage;

    private EditText create_name_EditText;

    private TravelDAO travelDAO;

    private RecordDAO recordDAO;

    private CommonPreferenceDAO preferenceDAO;

    private TravelEntity travelEntity;

    /**
     * Defaults to true; overwritten in initView from ConnectedState.isWifi before any confirm tap
     * can happen.
     */
    private boolean offWifi = true;

    /**
     * Stored as the new travel's status. The default "2" matches the setOthersButton choice, and
     * setSelfButton sets "1".
     */
    private String authorityStatus = "2";

    /**
     * Set by the source buttons and defaults to gallery. It is only read when the device is on
     * wifi.
     */
    private boolean isGallery = true;

    private TravelService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);
        travelDAO = new TravelDAO(this);
        recordDAO = new RecordDAO(this);
        preferenceDAO = new CommonPreferenceDAO(this);
        service = new TravelService();

        create_name_EditText = (EditText) findViewById(R.id.create_name_EditText);
        initView();

        // Shows the keyboard for the title field after a 500 ms delay, run from a Timer thread.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.showSoftInput(create_name_EditText, 0);
            }
        }, 500);
    }

    private void initView() {
        // A tap anywhere on the root view toggles the soft keyboard, using the HIDE_NOT_ALWAYS
        // flag.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        findViewById(R.id.create_back_ImageButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.create_ok_ImageButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title is trimmed first, so a title of only spaces becomes empty: it shows
                // the toast and nothing is saved.
                final String title = create_name_EditText.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getApplicationContext(), "尴尬！木有纪念册名称");
                } else {
                    // Disabled so repeated taps cannot insert several travels while the task is
                    // running.
                    findViewById(R.id.create_ok_ImageButton).setClickable(false);
                    httpManager.submit(new Runnable() {

                        @Override
                        public void run() {
                        	try {
                                TravelEntity travelEntity = new TravelEntity();
                                travelEntity.setId(travelDAO.getNewLocalId());
                                travelEntity.setUserId(preferenceDAO.getLoginUserId());
                                travelEntity.setUserName(preferenceDAO.getLoginUserName());
                                travelEntity.setTitle(title);
                                // Creation time in whole seconds, stored as a string:
                                // 1700000000123 ms becomes "1700000000".
                                travelEntity.setcTime("" + System.currentTimeMillis() / 1000);
                                travelEntity.setStatus(authorityStatus);
                                travelEntity.setState(1);
                                travelDAO.insert(travelEntity);
                                // The next screens are started with no extras, so this preference
                                // is the only place where the new travel's id is passed on.
                                preferenceDAO.setLastEditTravelId(travelEntity.getId());
                                // offWifi is set from the network type: off wifi, the simple
                                // detail screen opens; on wifi, the source choice picks gallery or
                                // camera.
                                if (offWifi) {
                                    Intent intent = new Intent(getApplicationContext(),
                                            MineTravelDetailSimpleActivity.class); 
                                     startActivity(intent);
                                 } else if (isGallery) {
                                     Intent intent = new Intent(getApplicationContext(),
                                             AddPhotoListActivity.class);

                                     startActivity(intent);
                                 } else {
                                     Intent intent = new Intent(getApplicationContext(), CameraActivity.class);

                                     startActivity(intent);
                                 }
                                 // Finishes only on success. A ServiceException leaves the screen
                                 // open with its toast, and the title is kept.
                                 finish();
                            } catch (ServiceException e) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtil.show(getApplicationContext(), "尴尬！创建失败");
                                    }
                                });
                            } finally {
                                // Posted to the UI thread, after success and after failure
                                // alike.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        findViewById(R.id.create_ok_ImageButton).setClickable(true);
                                    }
                                });
                            }

                        }
                    });
                }
            }
        });

        setSelfButton = (Button) findViewById(R.id.setSelfButton);
        setOthersButton = (Button) findViewById(R.id.setOthersButton);
        cameraButton = (Button) findViewById(R.id.cameraButton);
        galleryButton = (Button) findViewById(R.id.galleryButton);
        guideImage = (ImageView) findViewById(R.id.guideImage);

        // Read once when the view is built and not checked again at submit time.
        if (ConnectedState.isWifi(this)) {
            offWifi = false;
        } else {
            offWifi = true;
        }

        setSelfButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the chosen option with white text and its background, grays out the other
                // option, and records the value.
                setSelfButton.setTextColor(Color.WHITE);
                setOthersButton.setTextColor(Color.GRAY);
                findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_new_bg);
                authorityStatus = "1";
            }
        });
        setOthersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOthersButton.setTextColor(Color.WHITE);
                setSelfButton.setTextColor(Color.GRAY);
                findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_old_bg);
                authorityStatus = "2";
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraButton.setTextColor(Color.WHITE);
                galleryButton.setTextColor(Color.GRAY);
                findViewById(R.id.sourceLinear).setBackgroundResource(R.drawable.create_new_bg);
                isGallery = false;
                guideImage.setImageResource(R.drawable.guide_alloc1);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                galleryButton.setTextColor(Color.WHITE);
                cameraButton.setTextColor(Color.GRAY);
                findViewById(R.id.sourceLinear).setBackgroundResource(R.drawable.create_old_bg);
                isGallery = true;
                guideImage.setImageResource(R.drawable.guide_alloc2);
            }
        });
    }
}
