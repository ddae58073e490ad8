/*
 * Lets the logged-in user edit their nickname, sex and avatar. onCreate reads the user id from
 * preferences, binds the views, loads the user row through UserDAO into the form, wires the
 * listeners and builds a confirmation dialog. Nickname editing is gated by isEdit: the first touch
 * on the field shows the dialog, and only confirming it unlocks typing. The sex buttons only
 * change sexFlag ("1" or "2"); the submit button re-reads the row, writes the name and sexFlag
 * back and finishes. Avatar changes go through PhotoObtainManger: a chooser starts camera or
 * gallery, and onActivityResult routes each result back to it.
 */
package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.utils.PhotoObtainManger;
import com.melmezo.travel.views.MultiSelectDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyPersonInfoActivity extends BaseActivity {

    /**个人中心修改昵称*/
    private EditText                    modifyName;
    /**性别*/
    public  String                      sexFlag;

    /**性别男*/
    private TextView                    maleTextView;
    /**性別女*/
    private TextView                    femaleTextView;

    /**改变头像*/
    private RelativeLayout              changeHeadPortrait;
    /**头像 */
    private ImageLoadView               head_portrait;
    /**修改昵称旁*/
    private ImageView                   clearEdit;

    CommonPreferenceDAO                 dao;
    /**用户id*/
    String                              userId;
    private ImageView                   personModifyToSetting;
    private PhotoObtainManger           photoUtil;
    /**是否已确认修改昵称*/
    private boolean isEdit;
    private AlertDialog                 dialog;
    private ImageView                   personalInfoSubmit;
    private int                         width;
    private int                         height;
    UserDAO                             userDAO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before PhotoObtainManger is built, since it receives head_portrait,
        // and userDAO must exist before initViewState queries it.
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        setContentView(R.layout.modify_personal_info);
        dao = new CommonPreferenceDAO(ModifyPersonInfoActivity.this);
        userId = dao.getLoginUserId();
        findViews();
        userDAO = new UserDAO(this);
        photoUtil = new PhotoObtainManger(this,mHandler,head_portrait);
        initViewState();
        attachActionToViews();
        dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("昵称半年才能修改一次，请慎重修改。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isEdit = false;
                        dialog.dismiss();
                        modifyName.clearFocus();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard request fires 100 ms later on a Timer, so it comes after
                        // the dialog has been dismissed and the field has taken focus below.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(modifyName, 0);
                            }
                        }, 100);
                        isEdit = true;
                        dialog.dismiss();
                        modifyName.requestFocus();
                        // Puts the cursor after the last character, e.g. "Tom" gives selection 3.
                        modifyName.setSelection(modifyName.getText().toString().length());
                        clearEdit.setVisibility(View.VISIBLE);
                    }
                }).create();
    }

    @SuppressLint("ResourceAsColor")
    private void initViewState() {
        // Fetches only the name, sex and face columns of the row whose id is userId; the first
        // match fills the form.
        ArrayList<UserEntity> list = userDAO.query(new String[]{"name","sex","face"},"id=?",new String[]{userId},null);
        if(list.size()>0){
            UserEntity user = list.get(0);
            modifyName.setText(user.getName());
            sexFlag = user.getSex();
            // Any value other than "1", including null, highlights the female button.
            if ("1".equals(sexFlag)) {
                maleTextView.setBackgroundResource(R.drawable.set_boybt);
                femaleTextView.setBackgroundColor(android.R.color.transparent);
            } else {
                maleTextView.setBackgroundColor(android.R.color.transparent);
                femaleTextView.setBackgroundResource(R.drawable.set_girlbt);
            }
            head_portrait.setImageUrl(user.getFace(),mHandler);
        }else{
            // With no matching row the login screen is started; this activity itself stays on the
            // stack.
            startActivity(new Intent(this,LoginActivity.class));
        }
    }

    private void findViews() {
        clearEdit           = (ImageView) findViewById(R.id.modify_user_name_text_clear);
        modifyName          = (EditText) findViewById(R.id.modify_user_name_text);
        changeHeadPortrait  = (RelativeLayout)findViewById(R.id.changeHeadPortrait);//修改头像
        head_portrait       = (ImageLoadView) findViewById(R.id.head_portrait);//头像
        personModifyToSetting = (ImageView)findViewById(R.id.personModifyBackToSetting);//修改个人信息回到设置
        personalInfoSubmit = (ImageView) findViewById(R.id.personalInfoSubmit);
        femaleTextView  = (TextView)findViewById(R.id.female);// 性别女
        maleTextView    = (TextView)findViewById(R.id.male);//性别男
    }

    @SuppressLint("ResourceAsColor")
    private void attachActionToViews() {
        //清除修改昵称
        clearEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyName.setText("");
                clearEdit.setVisibility(View.GONE);
            }
        });
        //修改昵称
        modifyName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the touch so the field neither focuses
                // nor opens the keyboard; once isEdit is true, false is returned and normal
                // editing applies.
                if(!isEdit){
                    if (event.getAction() == MotionEvent.ACTION_DOWN){//按下
                        dialog.show();
                        return true;
                    }
                }
                return false;
            }
        });
        modifyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows the text only while editing is confirmed: non-empty text
                // shows it, empty text hides it.
                if(isEdit){
                    if (s != null && s.length() > 0) {
                        clearEdit.setVisibility(View.VISIBLE);
                    } else {
                        clearEdit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //修改头像
        changeHeadPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyPortrait();
            }
        });
        //返回个人信息
        personModifyToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //修改完成
        personalInfoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null projection loads every column, so update writes the full entity back with
                // only name and sex changed; if no row is found, nothing is saved and the screen
                // stays open.
                ArrayList<UserEntity> list = userDAO.query(null,"id=?",new String[]{userId},null);
                if(list.size()>0){
                    System.out.println("size = "+list.size());
                    UserEntity user = list.get(0);
                    // Whatever is in the field is saved, including an empty string after the clear
                    // button.
                    user.setName(modifyName.getText().toString());
                    user.setSex(sexFlag);
                    userDAO.update(user,"id=?",new String[]{userId});
                    finish();
                }
            }
        });
        femaleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleTextView.setBackgroundResource(R.drawable.set_girlbt);
                maleTextView.setBackgroundColor(android.R.color.transparent);
                sexFlag = "2";
            }
        });
        maleTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                maleTextView.setBackgroundResource(R.drawable.set_boybt);
                femaleTextView.setBackgroundColor(android.R.color.transparent);
                sexFlag = "1";
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are handed to photoUtil; the 512 result is the image from
        // getCropResult, shown directly in the avatar view.
        if (requestCode == 256) {    //处理拍照图片数据
            photoUtil.getCameraResult(requestCode, resultCode, data);
        }
        if (requestCode == 257) {   //处理相册图片数据
            photoUtil.getGalleryResult(requestCode, resultCode, data);
        }
        if (requestCode == 512) {
            head_portrait.setImageBitmap(photoUtil.getCropResult(requestCode, resultCode, data));
        }
    }
    //检测SdCard是否存在
    private boolean ExistSDCard() {
        // Only the MEDIA_MOUNTED state counts, so read-only or missing storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
    /**修改头像*/
    private void showModifyPortrait() {
        final MultiSelectDialog dialog = new MultiSelectDialog(this);
        dialog.setTitle(getResources().getString(R.string.set_portrait_way));
        dialog.addBtn(getResources().getString(R.string.get_photo_camera), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chooser is dismissed before the storage check, so a failed check leaves just
                // the toast.
                dialog.dismiss();
                if (ExistSDCard()) {
                    photoUtil.startCameraForPhoto();
                } else {
                    Toast.makeText(ModifyPersonInfoActivity.this, "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.addBtn(getResources().getString(R.string.get_photo_gallary), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ExistSDCard()) {
                    photoUtil.getPhotoFromGallery();
                } else {
                    Toast.makeText(ModifyPersonInfoActivity.this, "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
}
