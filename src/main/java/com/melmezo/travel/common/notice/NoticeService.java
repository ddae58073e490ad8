/*
 * Runs on the IntentService worker thread for each intent and does nothing unless a user is logged
 * in. It asks the server how many messages there are, and only when that count is positive does it
 * fetch notifications and messages and insert them into the local database. After the check it
 * always recomputes the badge count through NoticeUtil, even when the check failed.
 */
package com.melmezo.travel.common.notice;

import android.app.IntentService;
import android.content.Intent;

import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MsgDAO;
import com.melmezo.travel.service.dao.NotifyDAO;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.NotifyEntity;

import java.util.ArrayList;

public class NoticeService extends IntentService {
	
	public static final String TAG = NoticeService.class.getSimpleName();
	
	private NotifyDAO notifyDAO;
	private MsgDAO msgDAO;
	private TravelService service;
	private CommonPreferenceDAO preferenceDAO;

	/**
	 * The name argument is ignored and TAG is always used.
	 */
	public NoticeService(String name) {
		super(TAG);
	}
	
	public NoticeService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// New DAOs and a new service are created for each intent handled.
		notifyDAO = new NotifyDAO(getApplicationContext());
        msgDAO = new MsgDAO(getApplicationContext());
        service = new TravelService();
        preferenceDAO = new CommonPreferenceDAO(getApplicationContext());

        ArrayList<NotifyEntity> notifyList = new ArrayList<NotifyEntity>();
        ArrayList<MsgEntity> msgList = new ArrayList<MsgEntity>();
        
        /**
         *  判断是否登录
         */
        if (preferenceDAO.isLogined()) {
        	String sessionId = preferenceDAO.getSessionId();
        	int msgCount = 0;
        	try {
        		msgCount = service.invokeCheckMsg(sessionId);
    		} catch (Exception e) {
    		} finally {
    			// Errors are swallowed, so a failed check leaves msgCount at 0 and skips both
    			// fetches.
    			if (msgCount > 0) {
    				try {
    					notifyList = service.invokeNotify(sessionId, 10, 1);
    				} catch (Exception e2) {
    				}
    				// A failed fetch leaves the list empty as it was first set, so nothing is
    				// inserted.
    				if (notifyList.size() > 0) {
    					notifyDAO.insert(notifyList);
    				}
    				
    				try {
    					msgList = service.invokeMsg(sessionId, 10, 1);
    				} catch (Exception e2) {
    				}
    				if (msgList.size() > 0) {
    					msgDAO.insert(msgList);
    				}
    			}
    			
    			NoticeUtil.updateNoticeNum(getApplicationContext());
    		}
        }
        	
		
	}

}
