/*
 * Counts the logged-in user's notification and message rows with status '0' in the local database.
 * When the total differs from the stored count, it saves the new total and broadcasts a
 * "newnotice" intent carrying it as "num".
 */
package com.melmezo.travel.common.notice;

import android.content.Context;
import android.content.Intent;

import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MsgDAO;
import com.melmezo.travel.service.dao.NotifyDAO;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.NotifyEntity;

import java.util.ArrayList;

public class NoticeUtil {
	
	public static void updateNoticeNum(Context context) {
		CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(context);
		
		/**
		 * 通知条数
		 */
		ArrayList<NotifyEntity> notifyList = new NotifyDAO(context).query(null, "toUserId = ? and status = '0'", 
				new String[]{preferenceDAO.getLoginUserId()}, null);
		
		/**
		 * 私信条数
		 */
		ArrayList<MsgEntity> msgList = new MsgDAO(context).query(null, "toUserId = ? and status = '0'", 
				new String[]{preferenceDAO.getLoginUserId()}, null);
		
        
        int num = notifyList.size() + msgList.size();
        // Sends a broadcast only when the count changes: a stored 3 and a new 5 saves 5 and sends
        // num=5, while a new 3 sends nothing.
        if (preferenceDAO.getNoticeNum() != num) {
        	Intent intent = new Intent("newnotice");
        	preferenceDAO.setNoticeNum(num);
            intent.putExtra("num", num);
            context.sendBroadcast(intent);
        }
        
        
	}
	
	
}
