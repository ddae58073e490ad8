/*
 * A one-to-one chat screen between the current user and another user, showing their messages from
 * the local database and sending new text or voice messages. On API 23 and above, setup waits
 * until audio and storage permissions are granted; inits then reads the intent extras, builds the
 * list, loads messages and attaches input listeners. Both send paths end in reqHttpAdd, which
 * calls the server on HttpTaskManager, stores a local copy on success, and posts httpAddDone to
 * mHandler to dismiss the progress dialog and reload the list. isShowSmile tracks whether the face
 * button will open the emotion board or return to the keyboard.
 */
package com.melmezo.travel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.MsgDetailAdapter;
import com.melmezo.travel.common.voice.VoiceDialog;
import com.melmezo.travel.common.voice.VoiceRecorderListener;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MsgDAO;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.FaceManager;
import com.melmezo.travel.views.EmotionView;
import com.melmezo.travel.views.MsgVoicePopupWindow;
import com.melmezo.travel.views.VoiceView;
import com.melmezo.travel.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener
{

    private ArrayList<MsgEntity> mMsglist;

    private MsgDAO msgDAO;

    /**
     * Used as msg.what for the send result; the three constants below travel in msg.arg1 to tell
     * success, server failure and network failure apart.
     */
    private static final int MSG_HTTP_ADD_DONE = 10;

    private static final int MSG_HTTP_ADD_SUCCESS = 11;

    private static final int MSG_HTTP_ADD_FAIL = 12;

    private static final int MSG_HTTP_NETWORK_BAD = 13;

    private XListView msgListView;

    private MsgDetailAdapter msgDetailAdapter;

    private String anOtherUid;

    private UserEntity user;

    private String conversationId;

    private EditText contentEditText;

    private ProgressDialog progressDialog;

    // 表情部分
    private ImageView ibSmile = null;

    /**
     * True means the next tap on the face button opens the emotion board; false means it returns
     * to the keyboard.
     */
    private boolean isShowSmile = true;

    // 表情 + 号
    protected EmotionView expressionGriView;

    // 发布语音的 +
    private VoiceView voiceView;

    // 语音的窗口
    private MsgVoicePopupWindow voiceWindow;

    private VoiceDialog voiceDialog;

    /**
     * Stays "" unless the intent extras supply it.
     */
    private String userId = "";

    private static final int VOICE_PERMISSION = 100;

    private void httpAddDone(Message msg)
    {
        // The dialog is the one created by the most recent reqHttpAdd call.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        if (msg.arg1 == MSG_HTTP_ADD_SUCCESS)
        {
            // Success reloads the whole conversation from the database, which now holds the
            // locally inserted copy.
            readDB();
        }
        else if (msg.arg1 == MSG_HTTP_NETWORK_BAD)
        {
            Toast.makeText(this, R.string.network_bad, Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            Toast.makeText(this, R.string.network_bad, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail_view);
        // initView binds the back, voice and face buttons before permissions are settled;
        // everything that needs the DAO or extras waits for inits.
        initView();
        // On older APIs permissions are granted at install time, so inits runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, VOICE_PERMISSION);
            }
            else
                inits();
        }else{
            inits();
        }
    }

    private void inits(){
        msgDAO = new MsgDAO(this.getApplicationContext());
        getExtra();
        getViews();
        readDB();
        setListeners();
    }

    private void initView()
    {
        findViewById(R.id.msg_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MsgDetailActivity.this.finish();

            }
        });

        findViewById(R.id.voiceButton).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        initVoiceDialog();
                    }
                });

        ibSmile = (ImageView) findViewById(R.id.faceIconButton);
        ibSmile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 此处为了 让两个键盘切换
                if(isShowSmile)
                {
                    expressionGriView.showEmotionBoard();
                    ibSmile.setBackgroundResource(R.drawable.btn_insert_keyboard);
                    isShowSmile = false;

                }
                else
                {
                    expressionGriView.showKeyboard();
                    ibSmile.setBackgroundResource(R.drawable.face_icon);
                    isShowSmile = true;

                }

            }
        });

        contentEditText = (EditText) findViewById(R.id.contentEditText);
        expressionGriView = (EmotionView) findViewById(R.id.emotion_view);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VOICE_PERMISSION) {
            // Only the first result, RECORD_AUDIO as ordered in the request, decides; a denial
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                inits();
            } else {
                finish();
            }
        }
    }

    private void initVoiceDialog()
    {
        // The dialog and its listener are created once and reused on later taps.
        if (voiceDialog == null)
        {
            voiceDialog = new VoiceDialog(this, new VoiceRecorderListener()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onFailure(ServiceException e)
                {

                }

                @Override
                public void onComplete(String path, int miao)
                {
                    // Turns the recorded seconds into m:ss text sent as the message content with
                    // the file path, e.g. 125 gives fen 2, miao 5, "2:05"; 60 gives "1:00".
                    int fen = miao / 60;
                    miao = miao % 60;
                    String shijian = fen + ":" + (miao < 10 ? "0" : "") + miao;
                    reqHttpAdd(shijian,path);
                }

                @Override
                public void onCancel()
                {

                }
            });
        }

        if (!voiceDialog.isShowing())
        {
            voiceDialog.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.faceIconButton:
            // Same toggle as the face button's own listener, but it sets the image rather than the
            // background.
            if(isShowSmile)
            {
                expressionGriView.showEmotionBoard();
                ibSmile.setImageResource(R.drawable.btn_insert_keyboard);
            }
            else
            {
                expressionGriView.showKeyboard();
                ibSmile.setImageResource(R.drawable.btn_insert_face);

            }

            isShowSmile = !isShowSmile;

            break;

        default:
            break;

        }

    }

    private void setListeners()
    {
        expressionGriView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> imgview,
                                    View view,
                                    int position,
                                    long id)
            {

                // The face from FaceManager is inserted at the cursor, then the keyboard returns
                // and isShowSmile resets so the next face-button tap opens the board again.
                int cursor = contentEditText.getSelectionStart();
                contentEditText.getText().insert(
                        cursor,
                        FaceManager.getInstance(MsgDetailActivity.this)
                                .getImageByIndex(position));

                expressionGriView.showKeyboard();
                ibSmile.setBackgroundResource(R.drawable.face_icon);

                isShowSmile = true;

            }
        });

        contentEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @SuppressLint("NewApi")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter on key-down is always consumed, so it never adds a newline; the key-up
                // event is passed on.
                if(event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // Content is trimmed, so whitespace-only input counts as empty and is not
                    // sent.
                    String content = contentEditText.getText().toString().trim();
                    if(content.isEmpty()){
                        Toast.makeText(MsgDetailActivity.this, "不能发送空内容哦:)",Toast.LENGTH_SHORT).show();
                    }else{
                        reqHttpAdd(content,"");
                        // The field is cleared right after the request is submitted, before the
                        // server answers.
                        contentEditText.setText("");
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
                    }
                    return true;
                }
                return false;
            }
        });
    }


    private void getExtra()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            userId = bundle.getString("userId");//当前用户
            anOtherUid = bundle.getString("anOtherUid");//聊天对象用户
            conversationId = bundle.getString("conversationId");//回复Id
            user = (UserEntity) bundle.getSerializable("user");
        }

    }

    private void getViews()
    {
        msgListView = (XListView) findViewById(R.id.msgContentListView);
        // Pull-to-refresh and load-more are off; the adapter starts empty and readDB fills it.
        msgListView.setPullLoadEnable(false);
        msgListView.setPullRefreshEnable(false);
        msgListView.setDivider(null);
        msgDetailAdapter = new MsgDetailAdapter(this,
                new ArrayList<MsgEntity>(), mHandler);
        msgListView.setAdapter(msgDetailAdapter);
    }

    private void readDB()
    {
        // Matches messages in both directions, me to them and them to me, with selection arguments
        // ordered to match the placeholders, newest cTime first.
        mMsglist = msgDAO.query(
                null,
                "(fromUserId = ? and toUserId = ?) OR (fromUserId = ? and toUserId = ?)",
                new String[]{userId, anOtherUid, anOtherUid, userId},// 聊天对象id
                "cTime desc");
        msgDetailAdapter.setDataSource(mMsglist);
        msgDetailAdapter.notifyDataSetChanged();
    }

    /**
     * 发送信息
     *
     * @param content 聊天信息 文字
     * @param voice   语音路径
     */
    private void reqHttpAdd(final String content, final String voice) {
        // A new dialog replaces the field on each send; httpAddDone dismisses whichever one is
        // current.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        HttpTaskManager manager = HttpTaskManager.getInstance();
        manager.submit(new Runnable() {
            @Override
            public void run() {
                TravelService service = new TravelService();
                // The finally block posts this message in every case, including the early returns
                // below, so the progress dialog is always dismissed.
                final Message msg = new Message();
                msg.what = MSG_HTTP_ADD_DONE;
                try {
                    boolean result = false;
                    try {
                        result = service.invokeAddMsg(new CommonPreferenceDAO(MsgDetailActivity.this).getSessionId(),anOtherUid, content,voice);
                        // A false result and a ServiceException both report ADD_FAIL; any other
                        // exception reports NETWORK_BAD. Each returns before the local insert.
                        if (!result) {
                            msg.arg1 = MSG_HTTP_ADD_FAIL;
                            return;
                        }
                        msg.arg1 = MSG_HTTP_ADD_SUCCESS;
                    }catch (ServiceException e) {
                        msg.arg1 = MSG_HTTP_ADD_FAIL;
                        return;
                        }catch (Exception e){
                        msg.arg1 = MSG_HTTP_NETWORK_BAD;
                        return; }

                    try {
                        // add msg to db
                        MsgEntity addMsg = new MsgEntity();
                        // getNewLocalId supplies the temporary unique id for the local copy.
                        addMsg.setId(msgDAO.getNewLocalId());// 设置临时Id【唯一】
                        addMsg.setFromUserId(userId);
                        addMsg.setToUserId(anOtherUid);
                        addMsg.setContent(content);
                        addMsg.setVoice(voice);
                        Date date = new Date();
                        // Stored as whole seconds, e.g. 1700000000123 ms gives "1700000000".
                        String cTime = date.getTime() / 1000 + "";
                        addMsg.setcTime(cTime);
                        addMsg.setReplyId(conversationId);
                        addMsg.setUserName(new CommonPreferenceDAO(MsgDetailActivity.this).getLoginUserName());
                        addMsg.setStatus("1");
                        new MsgDAO(MsgDetailActivity.this).insert(addMsg);
                    } catch (Exception e) {
                        // 本地保存失败不影响已发送成功的结果
                    }
                } finally {
                    // The worker thread does not update views; httpAddDone runs through mHandler
                    // instead.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            httpAddDone(msg);
                        }
                    });
                }
            }
        });
    }
}
