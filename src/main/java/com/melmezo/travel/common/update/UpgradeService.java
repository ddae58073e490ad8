/*
 * Downloads an APK into temp.apk in the cache directory, from the url field or the "url" intent
 * extra, and shows progress in notification 0. The download runs synchronously inside
 * onHandleIntent through updateRunnable, which calls downloadUpdateFile and then
 * isSignedLikeThisApp. The result is posted as DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to
 * updateHandler. The handler then replaces notification 0 with one that opens the package
 * installer on the file when tapped, or with a failure notice.
 */
package com.melmezo.travel.common.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.MineActivity;
import com.melmezo.travel.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpgradeService extends IntentService{

    public UpgradeService(String name) {
        super(TAG);
    }

    public UpgradeService() {
        super(TAG);
    }

    public static final String TAG = UpgradeService.class.getSimpleName();
    private String url = "http://203.0.113.10:8080/public/app/Travel517.apk";
    /**
     * Fallback total length in bytes for the percent calculation, used only when the server sends
     * no Content-Length; the "size" extra replaces it.
     */
    private int    size = 3179767;
    private File updateDir = null;
    private File updateFile = null;
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }
        
        if (intent.hasExtra("size")) {
            size = intent.getIntExtra("size", size);
        }
        
        // The file name is the same on every run, so each download overwrites the previous one.
        updateFile = new File(ImageUtils.getAvailableCacheDir(this), "temp.apk");

        updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        updateNotification = new Notification();

        updateIntent = new Intent(this, MineActivity.class);
        // While downloading, tapping a notification opens MineActivity; the handler replaces this
        // PendingIntent once the download completes.
        updatePendingIntent = PendingIntent.getActivity(this, 0,
                updateIntent, 0);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("0%");
        builder.setTicker("开始下载");
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(updatePendingIntent);
        
        Notification notification = builder.getNotification();
        // Every notify in this class uses id 0, so each progress or result notice replaces the
        // previous one.
        updateNotificationManager.notify(0, notification);
        
        // The download runs on the IntentService worker thread, so onHandleIntent returns when it ends.
        new updateRunnable().run(); 
    }


    /**
     * This handler is built with the default constructor when the service object is created, so
     * its messages are handled on the main thread, not on the worker thread.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD_COMPLETE:
                // 点击安装PendingIntent
                Uri uri = Uri.fromFile(updateFile);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri,
                        "application/vnd.android.package-archive");

                // The completion notice carries an ACTION_VIEW intent on the APK with the
                // package-archive MIME type, so tapping it opens the installer.
                updatePendingIntent = PendingIntent.getActivity(UpgradeService.this, 0,
                        installIntent, 0);
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText("下载完成,点击安装。");
                builder.setSmallIcon(R.drawable.icon);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setContentIntent(updatePendingIntent);
                Notification notification = builder.getNotification();
                updateNotificationManager.notify(0, notification);
                stopService(updateIntent);
                break;
            case DOWNLOAD_FAIL:
                // 下载失败
                Notification.Builder failbuilder = new Notification.Builder(getApplicationContext());
                failbuilder.setContentTitle(getString(R.string.app_name));
                failbuilder.setContentText("下载失败,请重试。");
                failbuilder.setSmallIcon(R.drawable.icon);
                failbuilder.setContentIntent(updatePendingIntent);
                Notification notification2 = failbuilder.getNotification();
                updateNotificationManager.notify(0, notification2);
                stopService(updateIntent);
                break;
            default:
                stopService(updateIntent);
            }
        }
    };
    
    
    class updateRunnable implements Runnable {
        /**
         * The message is obtained once, when the runnable is constructed, and sent at most once,
         * with what set to the outcome.
         */
        Message message = updateHandler.obtainMessage();
        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                long downloadSize = downloadUpdateFile(url, updateFile);
                // A download that is not a package with this app's name and signatures is deleted
                // and reported as a failure through the catch below.
                if (downloadSize > 0 && !isSignedLikeThisApp(updateFile)) {
                    updateFile.delete();
                    throw new Exception("fail!");
                }
                // A download of zero bytes sends no message, so the notification keeps its last
                // progress text.
                if (downloadSize > 0) {
                    // 下载成功
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 下载失败
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Reads the signatures of both the downloaded archive and the installed app. Returns true only
     * when the archive has at least one signature, carries this app's package name, and has a
     * signature array equal to the installed one element by element in order. Missing archive info
     * or a missing installed package gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Streams the URL into saveFile, truncating the file first, and returns the number of bytes
     * written. Only a 404 is rejected explicitly; other failures come from the connection or
     * stream as exceptions, which reach the caller after the finally block closes everything.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long totalSize = 0;
        int currentSize = 0;
        int lastPercent = 0;
        int updateTotalSize = 0;

        try {
            URL url = new URL(downloadUrl);

            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection
                    .setRequestProperty("User-Agent", "PacificHttpClient");

            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes="
                        + currentSize + "-");
            }
            // The download gives up after 10 s without a connection, or after 60 s without data on
            // a read.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(60000);
            // getContentLength returns -1 when the length is unknown, which the next check
            // replaces with size.
            updateTotalSize = httpConnection.getContentLength();
            
            if (-1 == updateTotalSize) {
                updateTotalSize = size; // 获取长度失败时，直接赋值
            }
            
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;

                // The percent is computed in long arithmetic, and a notification is posted only
                // when the integer percent rises. For example, with a total of 3179767 bytes,
                // 31800 bytes gives 3180000 / 3179767 = 1, so the first update shows 1%.
                if ((int) (totalSize * 100 / updateTotalSize) >  lastPercent+0){
                    lastPercent =  (int) (totalSize * 100 / updateTotalSize);
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());
                    builder.setContentTitle(("正在下载"));
                    builder.setContentText((lastPercent) + "%");
                    builder.setSmallIcon(R.drawable.icon);
                    builder.setContentIntent(updatePendingIntent);
                    Notification notification = builder.getNotification();
                    updateNotificationManager.notify(0, notification);
                }
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

}
