/*
 * Caches remote files on disk under a name made by URL-encoding their partial URL inside the cache
 * directory that ImageUtils provides. checkIsDownLoaded tests whether that file exists, and
 * createFileFrom makes an empty one. downloadFileByPartUrl fetches the file through a FileRequest
 * with HttpGetConnector and streams it into the cache file. Both downLoadFileOnBackgruand methods
 * run the check and the download on a new thread; the second posts the resulting File, or null, to
 * a Handler.
 */
package com.melmezo.travel.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melmezo.travel.common.ApiConstant;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.BaseHttpGetConnector;
import com.melmezo.travel.service.net.HttpGetConnector;
import com.melmezo.travel.service.request.BaseGetRequest;
import com.melmezo.travel.service.request.FileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileDownLoader {

    /**
     * This method is static, so callers can test the cache without an instance; an empty or null
     * part URL counts as not downloaded.
     */
    public static boolean checkIsDownLoaded(String mPartUrl) {

        if (TextUtils.isEmpty(mPartUrl)) {
            return false;
        }

        String encord_url = "";
        try {
            // Encoding turns path characters into escapes, so a part URL like /Public/a.jpg
            // becomes the single flat file name %2FPublic%2Fa.jpg inside the cache directory.
            encord_url = URLEncoder.encode(mPartUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String cacheDir = ImageUtils.getAvailableCacheDir();
        // With no usable cache directory nothing can be cached, so the answer is false.
        if (cacheDir == null) {
            return false;
        }
        File fileFolder = new File(cacheDir);

        File file = new File(fileFolder, encord_url);

        return file.exists();
    }

    /**
     * Returns the cache file for a part URL, creating it empty if it is absent, or null when there
     * is no cache directory. A failed create is only printed, so the returned File may not exist.
     */
    public File createFileFrom(String mPartUrl) {

        String cacheDir = ImageUtils.getAvailableCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File fileFolder = new File(cacheDir);

        String encord_url = "";
        try {
            encord_url = URLEncoder.encode(mPartUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        File file = new File(fileFolder, encord_url);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Runs on the calling thread and blocks on the network. It returns null when the response
     * stream is null or when writing fails, and otherwise returns the cache file.
     */
    private File downloadFileByPartUrl(String mPartUrl, int type) throws ServiceException {
        L.d("tester", "downloadFileByPartUrl .. ");
        InputStream in = null;
        FileOutputStream out = null;
        File file = null;
        BaseGetRequest request = new FileRequest(mPartUrl);
        BaseHttpGetConnector connector = new HttpGetConnector(request);
        in = connector.getGetResponse();
        if (in == null) {
            return null;
        }
        // The cache file is created only after a response stream arrives, so a request that gets
        // no stream leaves no empty file behind.
        file = createFileFrom(mPartUrl);
        if (file != null && file.exists()) {
            try {
                byte[] buffer = new byte[1024 * 8];

                out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing
                // only len bytes of each chunk because the last read is usually short.
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
            } catch (IOException e1) {
                // A partly written file is deleted on any read or write error, so
                // checkIsDownLoaded will not report a broken download as cached.
                file.delete();
                file = null;
            } finally {
                // Both streams are closed whether or not the copy succeeded, and errors from
                // closing are ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return file;
    }

    /**
     * The caller gets no result; the cache check and the download both happen on the new thread.
     */
    public void downLoadFileOnBackgruand(final String partUrl, final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(partUrl)) {
                    return;
                }

                // Because the download is skipped whenever the cache file exists, a file already
                // present is never fetched again.
                if (!checkIsDownLoaded(partUrl)) {
                    FileDownLoader downLoader = new FileDownLoader();
                    L.d("tester", "FileDownLoader .. ");
                    downLoader.downloadFileByPartUrl(partUrl, type);
                }
            }
        }).start();
    }

    public void downLoadFileOnBackgruand(final String partUrl, final int type,
            final Handler handler) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(partUrl)) {
                    return;
                }

                if (!checkIsDownLoaded(partUrl)) {
                    File file = downloadFileByPartUrl(partUrl, type);
                    // The Handler receives the File, or null on failure, in msg.obj. When the file
                    // is already cached, no message is sent at all, so a receiver cannot wait on
                    // one.
                    Message msg = new Message();
                    msg.obj = file;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Only part URLs starting with /Public get the domain in front, and only for type 1 or 2. For
     * example, /Public/a.jpg with type 1 becomes TRAVEL517_DOMAIN followed by /Public/a.jpg; any
     * other input comes back unchanged, and empty input gives an empty string.
     */
    public String converPartUrl2AllUrl(String partUrl, int type) {
        if (TextUtils.isEmpty(partUrl)) {
            return "";
        }

        if (partUrl.startsWith("/Public")) {
            if (1 == type) {
                return ApiConstant.TRAVEL517_DOMAIN + partUrl;
            } else if (2 == type) {
                return ApiConstant.TRAVEL517_DOMAIN + partUrl;
            }
        }

        return partUrl;
    }

    public String converPartUrl2LocalPath(String partUrl) {

        if (TextUtils.isEmpty(partUrl)) {
            return "";
        }

        String encord_url = "";
        try {
            encord_url = URLEncoder.encode(partUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The path is the cache directory string followed directly by the encoded name, which is
        // the same name that checkIsDownLoaded and createFileFrom use.
        return ImageUtils.getAvailableCacheDir() + encord_url;
    }

    /**
     * Callback shape for handing a downloaded File to a listener.
     */
    public interface OnFileDownloadListener {
        public void onFileDownload(File file);
    }
}
