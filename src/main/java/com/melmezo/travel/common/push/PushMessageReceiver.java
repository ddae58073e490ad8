/*
 * Handles broadcasts from a push service and branches on the intent action. Plain messages are
 * only logged. A registration result with method "method_bind" stores the returned user id and,
 * for a logged-in user, sends it with the session id to the server on a background thread. A
 * notification click opens a screen chosen from the notification's custom JSON.
 */
package com.melmezo.travel.common.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmezo.travel.activity.CommentActivity;
import com.melmezo.travel.activity.MainActivity;
import com.melmezo.travel.activity.TravelDetailSimpleActivity;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public final static String TAG = PushMessageReceiver.class.getSimpleName();
	
	AlertDialog.Builder builder;
	/**
	 * 接受百度推送的Broadcast
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		L.d(TAG, ">>> Receive intent: \r\n" + intent);
		// Only logs the message and its custom content; nothing is stored or shown for this
		// action.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) { //用来接受百度推送的消息
			String message = intent.getExtras().getString("message_string");
			L.i(TAG, "onMessage: " + message);
			
			L.d(TAG, "EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));
		} else if (intent.getAction().equals(					
				"com.baidu.android.pushservice.action.RECEIVE")) {//用来接受注册结果
			// 获取消息内容
			String method = intent.getStringExtra(
					"method");
			// The result arrives under "error_msg", defaults to 0 when absent, and is only logged.
			int result = intent.getIntExtra("error_msg", 0);
			String content = "";
			// content stays empty when the byte extra is missing, which makes the JSON parse below
			// throw and be logged instead of binding.
			if (intent.getByteArrayExtra("content") != null)
				content = new String(intent.getByteArrayExtra("content"));
			
			L.e(TAG, "onMessage: method : " + method);
			L.e(TAG, "onMessage: result : " + result);
			L.e(TAG, "onMessage: content : " + content);
			
			
			if(method
					.equals("method_bind")){
				try {
					JSONObject jsonContent = new JSONObject(content);
					JSONObject params = jsonContent
							.getJSONObject("response_params");
					
					String appid = params.getString("appid");
					String channel_id = params.getString("channel_id");
					String userid = params.getString("user_id");
					
					// The user id is saved even when nobody is logged in; only the server upload
					// depends on isLogined().
					final CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(context);
					preferenceDAO.setBaiduUserId(userid);
					if(preferenceDAO.isLogined()){
						// The upload runs on a new thread because onReceive runs on the main
						// thread; any failure is ignored and never retried.
						new Thread(new Runnable() {
		
							public void run() {
								TravelService travelService = new TravelService();
								try {// 提交Access Token
									travelService.invokeSetToken(preferenceDAO.getSessionId(), preferenceDAO.getBaiduUserId());
								} catch (Exception e) {
									// ignore
								}
							}
						}).start();
					}
				} catch (JSONException e) {
					L.e("PushDemoActivity", "Parse bind json infos error: " + e);
				}
				
			}
		}else if(intent.getAction().equals(					
				"com.baidu.android.pushservice.action.notification.CLICK")){
			L.d(TAG, "intent=" + intent.toUri(0));
			L.d(TAG, "EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));
			// 自定义内容的json串
			String module = "";
			// These defaults survive when the custom JSON is missing or a key fails. For example,
			// module "travel" with no recordId still opens the detail screen with travelId "0". A
			// failure before module is read leaves it empty, so MainActivity opens.
			int recordId = 0;
			int commentId = 0;
			try {				      
			    JSONObject obj = new JSONObject(intent.getStringExtra("extra_extra_custom_content"));
			    module = obj.getString("module"); 
			    recordId = obj.getInt("recordId");
			    commentId = obj.getInt("commentId");
		    } catch (Exception e) {
			    // ignore
		    }				
			Intent aIntent = new Intent();
			// NEW_TASK is required because the activity is started from a receiver context rather
			// than from an Activity.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(module.equals("travel")){
				aIntent.setClass(context, TravelDetailSimpleActivity.class);
				aIntent.putExtra("travelId", recordId + "");
				aIntent.putExtra("commentId", commentId + "");
			}else if(module.equals("record")){
				aIntent.setClass(context, CommentActivity.class);
				aIntent.putExtra("recordId", recordId + "");
			}else{
				aIntent.setClass(context, MainActivity.class);
				aIntent.putExtra("pos", 0);
			}
			context.startActivity(aIntent);
		}
	}

}
