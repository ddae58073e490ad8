/*
 * Static helpers for capturing video with the system camera app. start launches the capture intent
 * with request code 2, so the calling activity's onActivityResult must check for that code. save
 * copies the returned content URI into a new timestamped cache file and returns its path, or null
 * on any exception. getThumb makes a thumbnail in the cache directory.
 */
package com.melmezo.travel.common.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.VideoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @描述:录制视频
 */
public class VideoRecorder {
	public static Boolean start(Activity mContext) {
		Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				getNewRecordFile(mContext).getAbsolutePath());
		// Quality, duration and size limits are passed as extras to whichever capture app handles
		// the intent.
		mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
		mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 70000);
		mIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10000000);

		mContext.startActivityForResult(mIntent, 2);

		return true;
	}

	public static String save(Uri uri, Activity mContext) {
		File tmpFile = getNewRecordFile(mContext);

		try {
			AssetFileDescriptor videoAsset = mContext.getContentResolver()
					.openAssetFileDescriptor(uri, "r");
			FileInputStream fis = videoAsset.createInputStream();
			FileOutputStream fos = new FileOutputStream(tmpFile);

			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns no more bytes.
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fis.close();
			fos.close();
		} catch (Exception e) {
			return null;
		}
		return tmpFile.getAbsolutePath();
	}

	/**
	 * Same naming as the activity's own helper: video_ plus a timestamp down to the second, inside
	 * the cache directory.
	 */
	public static File getNewRecordFile(Activity mContext) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = "video_" + format.format(date) + ".mp4";
		File fileFolder = new File(
				ImageUtils.getAvailableCacheDir(mContext));
		return new File(fileFolder, filename);
	}

	public static String getThumb(String videoPath,Activity mContext) {
		return VideoUtil.getVideoThumbnail(videoPath,
				ImageUtils.getAvailableCacheDir(mContext));
	}
}
