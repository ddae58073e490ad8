/*
 * Keeps third-party sharing bindings in the default SharedPreferences, as one serialized Share
 * string per platform key plus an int for the selected platform, and posts content through them.
 * openShareOAuth starts the authorization screen with the platform constant as request code.
 * getUserName then fetches the account name on a worker thread, saves the Share and reports back
 * through the Handler to an IShareUserNameCallback on the thread that built this manager. The send
 * methods read the stored Share for a platform and post text, or an image with text, returning
 * true when the response body is non-empty.
 */
package com.melmezo.travel.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melmezo.travel.activity.ThirdPartyLoginActivity;
import com.melmezo.travel.common.image.ImageCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareBindManager {
    /**
     * Also used as the intent extra key for the platform constant in openShareOAuth.
     */
    public static final String SHARE_TYPE = "share";
    /**
     * Preference key for the selected platform; 0 means none, since every platform constant is 10
     * or more.
     */
    public static final String SHARE_TYPE_SELECTED = "share_selected";
    
    public static final String BIND_SINA_DATA = "bind_sina_data";
    public static final String BIND_RENREN_DATA = "bind_renren_data";
    public static final String BIND_QQ_WEIBO_DATA = "bind_qq_weibo_data";
    public static final String BIND_QQZONE_DATA = "bind_qqzone_data";
    public static final String BIND_DOUBAN_DATA = "bind_douban_data";
    
    /**
     * Platform constants double as request codes and Handler message codes. SHARE_QQ is stored
     * under BIND_QQZONE_DATA, and SHARE_KAIXIN has no storage key, URL or sender in this class.
     */
    public static final int SHARE_SINA = 10;//微博广场分享
    public static final int SHARE_RENREN = 11;
    public static final int SHARE_QQ_WEIBO = 12;
    public static final int SHARE_QQ = 13;
    public static final int SHARE_KAIXIN = 14;
    public static final int SHARE_DOUBAN = 15;
    public static final int SHARE_WX = 16;//微信
    
    public static final String URL = "url";
    
    /**
     * 5 MiB, that is 5,242,880 bytes; isSizeAllowed accepts only files strictly smaller.
     */
    public static final int IMAGE_SIZE = 1024 * 1024 * 5;
    private SharedPreferences sharedPreferences;
    private Context mContext;
    
    /**
     * mUserNameCallback and mShare are set by getUserName and read later from worker threads and
     * the Handler, so they hold the latest call's values.
     */
    private IShareUserNameCallback mUserNameCallback;
    
    private Share mShare;
    public ShareBindManager(Context mContext) {
        this.mContext = mContext;
        // Uses the app's default preferences file; every save here goes through commit(), which
        // writes synchronously.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * 保存默认的分享类型
     * @param type
     */
    public void saveBindShareData(int type) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putInt(SHARE_TYPE_SELECTED, type);
        et.commit();
    }
    public void saveBindShareData(int type, Share share) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        // bindTime is stamped on the caller's object before serializing, even for types with no
        // key, where nothing is written.
        share.bindTime = System.currentTimeMillis();
        switch (type) {
        case SHARE_SINA:
            et.putString(BIND_SINA_DATA, share.toString());
            break;
        case SHARE_RENREN:
            et.putString(BIND_RENREN_DATA, share.toString());
            break;
        case SHARE_QQ:
            et.putString(BIND_QQZONE_DATA, share.toString());
            break;
        case SHARE_QQ_WEIBO:
            et.putString(BIND_QQ_WEIBO_DATA, share.toString());
            break;
        case SHARE_DOUBAN:
            et.putString(BIND_DOUBAN_DATA, share.toString());
            break;
        }
        et.commit();
    }
    
    public void clearBindShare() {
        SharedPreferences.Editor et = sharedPreferences.edit();
        // Resets the selection to 0, the same value getSelectedShare returns when none was saved.
        et.putInt(SHARE_TYPE_SELECTED, 0);
        et.commit();
    }
    
    public void clearBindShare(int type) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        switch (type) {
        case SHARE_SINA:
            // Writes an empty string instead of removing the key; getBindShare treats empty the
            // same as missing and returns null.
            et.putString(BIND_SINA_DATA, "");
            break;
        case SHARE_RENREN:
            et.putString(BIND_RENREN_DATA, "");
            break;
        case SHARE_QQ:
            et.putString(BIND_QQZONE_DATA, "");
            break;
        case SHARE_QQ_WEIBO:
            et.putString(BIND_QQ_WEIBO_DATA, "");
            break;
        case SHARE_DOUBAN:
            et.putString(BIND_DOUBAN_DATA, "");
            break;
        }
        et.commit();
    }
    
    /**
     * 获取默认的绑定
     * @return
     */
    public int getSelectedShare() {
        return sharedPreferences.getInt(SHARE_TYPE_SELECTED, 0);
    }
    
    /**
     * 获取绑定的数据
     * @return
     */
    public Share getBindShare(int type) {
        Share share = null;
        String data = null;
        switch (type) {
        case SHARE_SINA:
            data = sharedPreferences.getString(BIND_SINA_DATA, null);
            break;
        case SHARE_RENREN:
            data = sharedPreferences.getString(BIND_RENREN_DATA, null);
            break;
        case SHARE_QQ:
            data = sharedPreferences.getString(BIND_QQZONE_DATA, null);
            break;
        case SHARE_QQ_WEIBO:
            data = sharedPreferences.getString(BIND_QQ_WEIBO_DATA, null);
            break;
        case SHARE_DOUBAN:
            data = sharedPreferences.getString(BIND_DOUBAN_DATA, null);
            break;
        }
        // Returns null for unknown types and for platforms never bound or cleared. For example,
        // after clearBindShare(SHARE_SINA) the value is "", and TextUtils.isEmpty skips parsing.
        if (!TextUtils.isEmpty(data)) {
            share = ShareUils.getDataToShare(data);
        }

        return share;
    }
    
    /**
     * 启动授权页面
     * @param type
     */
    public void openShareOAuth(int type, boolean isLogin) {
        // mContext must be an Activity, since the result comes back through startActivityForResult
        // with the platform constant as request code.
        Intent intent = new Intent(mContext, ThirdPartyLoginActivity.class);
        String url = getOAuthURL(type);
        intent.putExtra(URL, url);
        intent.putExtra(SHARE_TYPE, type);
        intent.putExtra("third_party_type", isLogin ? 2 : 1);
        ((Activity)mContext).startActivityForResult(intent, type);
    }
    
    private String getOAuthURL(int type) {
        // Unknown types, including SHARE_KAIXIN, leave the URL empty.
        String url = "";
        switch (type) {
        case SHARE_SINA:
            url = ShareURL.getSinaOAuthUrl();
            break;
        case SHARE_RENREN:
            url = ShareURL.getRenrenOAuthUrl();
            break;
        case SHARE_QQ:
            url = ShareURL.getQQZoneOAuthUrl();
            break;
        case SHARE_QQ_WEIBO:
            url = ShareURL.getQQWeiboOAuthUrl();
            break;
        case SHARE_DOUBAN:
            url = ShareURL.getDoubanOAuthUrl();
            break;
        case SHARE_WX:
            url = ShareURL.getWxOAuthUrl();
            break;
        }
        return url;
    }
    
    /**
     * 用户验证结束后获取userName
     * @param type
     * @param share
     */
    public void getUserName(int type, Share share, IShareUserNameCallback mUserNameCallback) {
        mShare = share;
        this.mUserNameCallback = mUserNameCallback;
        // SINA, RENREN and QQ fetch the name on a worker thread and answer through the Handler.
        // QQ_WEIBO answers at once on the caller's thread and only then saves. Other types never
        // call back.
        switch (type) {
        case SHARE_SINA:
            getSinaUserName();
            break;
        case SHARE_RENREN:
            getRenrenUserName(mUserNameCallback);
            break;
        case SHARE_QQ_WEIBO:
            mUserNameCallback.getUserName(share, type);
            saveBindShareData(SHARE_QQ_WEIBO, share);
            break;
        case SHARE_QQ:
            getQQZoneOpneId();
            break;
        }
    }
    private void getQQZoneOpneId() {
        // Without a Share no thread starts and no callback is sent.
        if (mShare == null) return;
        new Thread(){
            @Override
            public void run() {
                try {
                    String url = ShareURL.base(ShareURL.QQ_GRAPH) + "/oauth2.0/me?access_token=" + mShare.accessToken;
                    String result = ShareUils.getData(url);
                    // Takes the text between the first "(" and the first ")" for JSON parsing; for
                    // example, callback({"openid":"X"}); yields {"openid":"X"}.
                    String openIdReult = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                    JSONObject json = new JSONObject(openIdReult);
                    String openid = json.getString("openid");
                    if (!TextUtils.isEmpty(openid)) {
                        // The openid is stored in uid before mShare is passed to
                        // getQQZoneUserNameUrl, and it stays on mShare even if the name lookup
                        // fails.
                        mShare.uid = openid;
                        String userResult = ShareUils.getData(ShareURL.getQQZoneUserNameUrl(mShare));
                        json = new JSONObject(userResult);
                        String userName = json.getString("nickname");
                        if (!TextUtils.isEmpty(userName)) {
                            mShare.userName = userName;
                            saveBindShareData(SHARE_QQ, mShare);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even after a failure, so the callback always fires; the
                // Share is saved only when a nickname was found.
                Message msg = new Message();
                msg.what = SHARE_QQ;
                msg.obj = mShare;
                handler.sendMessage(msg);
            }
            
        }.start();
    }

    private void getRenrenUserName(final IShareUserNameCallback mUserNameCallback) {
        new Thread(){
            @Override
            public void run() {
                String url = ShareURL.base(ShareURL.RENREN_API) + "/restserver.do";
                ArrayList<BasicNameValuePair> params = ShareURL.getRenrenUserNameParams(mShare.accessToken);
                String result = ShareUils.postData(url, params);
                JSONArray array;
                try {
                    // Expects a JSON array whose first object holds "name"; a parse failure skips
                    // saving, but the callback below still runs.
                    array = new JSONArray(result);
                    JSONObject user = array.getJSONObject(0);
                    if (user.has("name")) {
                        mShare.userName = user.getString("name");
                        saveBindShareData(SHARE_RENREN, mShare);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = SHARE_RENREN;
                msg.obj = mShare;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void getSinaUserName() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String userResult = ShareUils.getData(ShareURL.getSinaUserNameUrl(mShare));
                    JSONObject jsonObject = new JSONObject(userResult);
                    // Saves only when "screen_name" is present; otherwise the callback still
                    // receives the unsaved Share.
                    if (jsonObject.has("screen_name")) {
                        mShare.userName = jsonObject.getString("screen_name");
                        saveBindShareData(SHARE_SINA, mShare);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = SHARE_SINA;
                msg.obj = mShare;
                handler.sendMessage(msg);
            }
            
        }.start();
    }
    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * constructs this manager, and construction fails on a thread without one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj is passed on as null, otherwise the Share is cast; msg.what carries the
            // platform constant.
            if (msg.obj == null) {
                mUserNameCallback.getUserName(null, msg.what);
            } else {
                mUserNameCallback.getUserName((Share)msg.obj, msg.what);
            }
        }
    };
    
    public static interface IShareUserNameCallback {
        public void getUserName(Share share, int sharetype);
    }
    
    /**
     * Needs a stored binding for the type, since share fields are read directly. Only SINA and QQ
     * are sent; other types return false. Success means only a non-empty response body, which is
     * not parsed.
     */
    public boolean sendContentWithoutPic(int type, String content) {
        Share share = getBindShare(type);
        String url = "";
        ArrayList<BasicNameValuePair> params;
        String resultStr;
        boolean isSuccess = false;
        switch (type) {
        case SHARE_SINA:
            url = ShareURL.base(ShareURL.SINA_API) + "/2/statuses/update.json";
            params = ShareURL.getSinaSendParam(share.accessToken, content);
            resultStr = ShareUils.postData(url, params);
            if (!TextUtils.isEmpty(resultStr)) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            System.out.println("resultStr:"+resultStr);
            break;
        case SHARE_QQ:
            url = ShareURL.base(ShareURL.QQ_GRAPH) + "/t/add_t";
            params = ShareURL.getQQSendParam(share.accessToken, content, share.uid);
            resultStr = ShareUils.postData(url, params);
            if (!TextUtils.isEmpty(resultStr)) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            System.out.println("resultStr:"+resultStr);
            break;
        }
        
        return isSuccess;
    }
    
    public boolean sendContentWithPic(int type, String content, String imgPath) {
        boolean isSuccess = false;
        // Falls back in order: a null path sends text only, a missing file is looked up in the
        // image cache, and if that copy is also missing, text only is sent.
        if (imgPath == null) {
            return sendContentWithoutPic(type, content);
        }
        File file = new File(imgPath);
        if (!file.exists()) {
            // 本地不存在时改用图片缓存中的路径
            ImageCacheManager cache = ImageCacheManager.getInstance(mContext);
            String temPath = cache.getPath(imgPath);
            File temF = new File(temPath);
            if (temF.exists()) {
                imgPath = temPath;
            } else {
                return sendContentWithoutPic(type, content);
            }
        }
        // Only SINA and RENREN upload images; any other type, SHARE_QQ included, returns false
        // here with no text-only fallback.
        Share share = getBindShare(type);
        byte[] byteImage = pathToByte(imgPath);
        // The Bundle is filled only for RENREN, whose upload passes method, caption, format and
        // access token as parameters.
        Bundle params = new Bundle();
        String resultStr;
        String url = "";
        switch (type) {
        case SHARE_SINA:
            ArrayList<BasicNameValuePair> paramList = ShareURL.getSinaSendContentParam(share.accessToken, content);
            String result = ShareUils.sendImage(ShareURL.base(ShareURL.SINA_UPLOAD) + "/2/statuses/upload.json", byteImage, paramList, type);
            if (!TextUtils.isEmpty(result)) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            break;
        case SHARE_RENREN:
                
                url = ShareURL.base(ShareURL.RENREN_API) + "/restserver.do";
                params.putString("method", "photos.upload");
                params.putString("caption", content);
                params.putString("format", "json");
                params.putString("access_token", share.accessToken);
                resultStr = ShareUils.uploadFile(url,params, "upload", imgPath, "image/jpeg",byteImage, "-------------------------------114975832116442893661388290519");
                if (!TextUtils.isEmpty(resultStr)) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                System.out.println("resultStr:"+resultStr);
            break;
        }
        return isSuccess;
    }
   
    public byte[] pathToByte(String filePath) {
        byte[] data = null;
        System.out.println("file:"+filePath);
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(filePath));
            // The buffer is sized from available() and filled by a single read. The result is null
            // if the file cannot be opened, and the allocated array is still returned if the read
            // throws.
            data = new byte[input.available()];
            input.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }
        return data;
    }
    
    public boolean isSizeAllowed(String imgPath) {
        // True only when available() is below IMAGE_SIZE: 5,242,879 bytes passes and 5,242,880
        // fails. A file that cannot be opened yields false.
        boolean isSuccess = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(imgPath));
            if (fis.available() < IMAGE_SIZE) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }
}
