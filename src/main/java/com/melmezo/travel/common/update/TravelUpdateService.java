/*
 * Pushes the login user's locally changed travels and their records to the server through
 * TravelService. onHandleIntent checks the static isSync flag and the Wi-Fi-only preference on the
 * IntentService worker thread, then hands one Runnable to a new thread pool and returns. That
 * Runnable first walks travels with state 1, 2 or 3 (add, edit, delete), rewriting local ids to
 * server ids in the travel, its records and the last-edited preference. It then walks records in
 * row order the same way. Each item that succeeds is stored with state 0 or removed, and an item
 * that fails is logged and left for the next run.
 */
package com.melmezo.travel.common.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ConnectedState;
import com.melmezo.travel.utils.L;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TravelUpdateService extends IntentService{

    /**
     * The platform creates the service through the no-argument constructor, and both constructors
     * pass TAG as the worker thread name.
     */
    public TravelUpdateService() {
        super(TAG);
    }
    
    public TravelUpdateService(String name) {
        super(TAG);
    }

    public static final String TAG = TravelUpdateService.class.getSimpleName();
    /**
     * Static so that every start of the service sees it. It is set to true in onHandleIntent
     * before the upload is submitted, so a later intent sees it while the upload is pending.
     */
    public static volatile boolean isSync = false;
    /**
     * A new pool is created for each handled intent, only one task is submitted to it, and it is
     * shut down right after, so its threads end once that task finishes.
     */
    private ExecutorService httpManager;
    private RecordDAO    recordDAO;
    private TravelDAO    travelDAO;
    private TravelService     service;
    private CommonPreferenceDAO preferenceDAO;

    /**
     * The platform constructs services on the main thread, so this handler posts there, which lets
     * the pool thread show a toast.
     */
    public Handler      mHandler = new Handler();  
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // IntentService handles intents one at a time, and only the pooled task clears this flag,
        // so a start that arrives while that task runs is dropped.
        if (isSync) {
            L.i(TAG, "update service already running, quit");
            return;
        }
        
        // The DAOs and service are rebuilt on each start and captured by the submitted Runnable.
        httpManager = Executors.newFixedThreadPool(5);
        recordDAO = new RecordDAO(getApplicationContext());
        travelDAO = new TravelDAO(getApplicationContext());
        service = new TravelService();
        preferenceDAO = new CommonPreferenceDAO(getApplicationContext());
        
        // Device description sent with each new travel; for example, model X1 on release 9 gives
        // "X1;Android9".
        final String from = Build.MODEL + ";Android" + Build.VERSION.RELEASE;
        L.i(TAG, "update service start");
        
        // This return comes before isSync is set, so a later start can try again once Wi-Fi is
        // connected.
        if (preferenceDAO.isWifiSync() && !ConnectedState.isWifi(getApplicationContext())) {
            L.i(TAG, "wifisync set and no wifi, quit");
            return;
        }
        
        isSync = true;
        httpManager.submit(new Runnable(){

            @Override
            public void run() {
                // Travels and records are filtered by the login user id.
                ArrayList<TravelEntity> travelList = travelDAO.query(null, "userId = ? and state in (?,?,?)", new String[]{preferenceDAO.getLoginUserId(),"1","2","3"}, null);
                
                // A logged-out user uploads nothing, including records, and isSync is cleared; a
                // warning is shown only when there are unsynced travels.
                if (!preferenceDAO.isLogined()) {
                    if (travelList.size() > 0) {
                        mHandler.post(new Runnable(){

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "登录之后就可以同步纪念册到服务器了", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    isSync = false;
                    return;
                }
                
                // isSync, set before this task was submitted, is cleared again at the end of run().
                // An exception thrown outside the per-item try blocks would leave it true until
                // the process restarts.
                L.i(TAG, travelList.size() + " travels to be updated");
                
                // Each travel has its own try block, so a failed server call leaves that travel's
                // state unchanged for the next sync and the loop continues.
                for (TravelEntity travelEntity : travelList) {
                    
                    try {
                        // The three state checks are separate ifs, not else-ifs, so resetting the
                        // state to 0 after an add or edit keeps a travel from matching a later
                        // check in the same pass.
                        if (travelEntity.getState() == 1) {
                            // The server returns the new id, which replaces the local one; the row
                            // update matches on oldTravelId because the stored row still carries
                            // it.
                            String travelId = service.invokeAddTravel(preferenceDAO.getSessionId(), travelEntity.getTitle(), from, travelEntity.getStatus());
                            String oldTravelId = travelEntity.getId();
                            travelEntity.setId(travelId);
                            travelEntity.setUserName(preferenceDAO.getLoginUserName());
                            travelEntity.setState(0);
                            travelDAO.update(travelEntity, "id = ?", new String[]{oldTravelId});
                            
                            // Records still point at the local travel id, so they are moved to the
                            // server id and given the user id, which the record query after this
                            // loop filters on.
                            ArrayList<RecordEntity> recordList = recordDAO.query(null, "travelId = ?", new String[]{oldTravelId}, null);
                            for (RecordEntity recordEntity : recordList) {
                                recordEntity.setTravelId(travelId);
                                recordEntity.setUserId(preferenceDAO.getLoginUserId());
                                
                                recordDAO.update(recordEntity, "id = ?", new String[]{recordEntity.getId()});
                            }
                            
                            // Keeps the last-edited preference pointing at the same travel under
                            // its new id.
                            if (oldTravelId.equals(preferenceDAO.getLastEditTravelId())) {
                                preferenceDAO.setLastEditTravelId(travelId);
                            }
                            
                            L.i(TAG, "add travel: " + oldTravelId + " to " + travelId);
                        }
                        if (travelEntity.getState() == 2) {
                            L.i(TAG, "update travel: " + travelEntity.getId());
                            
                            service.invokeEditTravel(preferenceDAO.getSessionId(), travelEntity.getId(), travelEntity.getTitle(), travelEntity.getCover(), travelEntity.getStatus());
                            travelEntity.setState(0);
                            travelDAO.update(travelEntity, "id = ?", new String[]{travelEntity.getId()});
                        }
                        if (travelEntity.getState() == 3) {
                            L.i(TAG, "delete travel: " + travelEntity.getId());
                            
                            // The server delete runs first, so if it throws, the local rows keep
                            // state 3 and are retried on the next sync.
                            service.invokeDelTravel(preferenceDAO.getSessionId(), travelEntity.getId());
                            travelDAO.delete("id = ?", new String[]{travelEntity.getId()});
                            
                            // The records of a deleted travel are removed locally one by one,
                            // without a server call for each.
                            ArrayList<RecordEntity> recordList = recordDAO.query(null, "travelId = ?", new String[]{travelEntity.getId()}, null);
                            for (RecordEntity recordEntity : recordList) {
                                recordDAO.delete(recordEntity);
                            }
                        }
                    } catch (ServiceException e){
                        // TODO add log
                        e.printStackTrace();
                    } catch (Exception exception){
                        // TODO add log
                        exception.printStackTrace();
                    }
                    
                }
                // Sorted by row so records are uploaded in their display order. This query is
                // limited to the login user.
                ArrayList<RecordEntity> recordList = recordDAO.query(null, "userId = ? and state in (?,?,?) order by row asc", new String[]{preferenceDAO.getLoginUserId(), "1", "2", "3"}, null);
                L.i(TAG, recordList.size() + " records to be updated");
                
                for (RecordEntity recordEntity : recordList) {
                    try {
                        // 记录尚未上传（本地id）时，将更新改为添加
                        if (recordEntity.getState() == 2 && recordEntity.getId().startsWith("local_")) {
                            recordEntity.setState(1);
                        }
                        
                        if (recordEntity.getState() == 1) {
                            // The server returns a new entity with its own id. That entity is
                            // stored as a new row with state 0 and the old id as localId, and then
                            // the local row is deleted.
                            RecordEntity remoteEntity = service.invokeAddRecord(preferenceDAO.getSessionId(), recordEntity);
                            remoteEntity.setState(0);
                            remoteEntity.setLocalId(recordEntity.getId());
                            recordDAO.insert(remoteEntity);
                            recordDAO.delete("id = ?", new String[]{recordEntity.getId()});
                            
                            // 如果纪念册没有封面，用添加的记录的图片作为封面
                            TravelEntity travelEntity = travelDAO.getOne(null, "id = ?", new String[]{recordEntity.getTravelId()});
                            // This checks the local picture but copies the server picture; a cover
                            // that is this record's local picture is swapped for it as well. Setting
                            // state 2 makes the travel's cover upload only on a later sync,
                            // because the travel loop has already finished.
                            if ((TextUtils.isEmpty(travelEntity.getCover()) || travelEntity.getCover().equals(recordEntity.getPic())) && !TextUtils.isEmpty(recordEntity.getPic())) {
                                travelEntity.setCover(remoteEntity.getPic());
                                travelEntity.setState(2);
                                
                                travelDAO.update(travelEntity, "id = ?", new String[]{travelEntity.getId()});
                            }
                            
                            L.i(TAG, "add record: " + recordEntity.getId() + " to " + remoteEntity.getId() + " type: " + remoteEntity.getType() + " row: " + remoteEntity.getRow());
                        }
                        // A record converted to state 1 above still has state 1 after the add,
                        // because only remoteEntity is set to 0, so it does not also match this
                        // check.
                        if (recordEntity.getState() == 2) {
                            L.i(TAG, "update record: " + recordEntity.getId() + " type: " + recordEntity.getType() + " row: " + recordEntity.getRow());
                            
                            service.invokeEditRecord(preferenceDAO.getSessionId(), recordEntity);
                            recordEntity.setState(0);
                            recordDAO.update(recordEntity, "id = ?", new String[]{recordEntity.getId()});
                        }
                        if (recordEntity.getState() == 3) {
                            L.i(TAG, "delete record: " + recordEntity.getId() + " type: " + recordEntity.getType() + " row: " + recordEntity.getRow());
                            
                            // If the server delete throws, the local row keeps state 3 and is
                            // retried on the next sync.
                            service.invokeDelRecord(preferenceDAO.getSessionId(), recordEntity.getId());
                            recordDAO.delete("id = ? ", new String[]{recordEntity.getId()});
                        }
                    } catch (ServiceException e){
                        // TODO add log
                        e.printStackTrace();
                    } catch (Exception exception){
                        // TODO add log
                        exception.printStackTrace();
                    }
                }
                
                // Clearing the flag here lets the next start of the service run a new sync.
                isSync = false;
            }
            
        });
        // shutdown lets the submitted task finish, and onHandleIntent returns without waiting for
        // it.
        httpManager.shutdown();
        
    }

}
