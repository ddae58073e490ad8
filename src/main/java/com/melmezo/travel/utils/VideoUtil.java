/*
 * Builds a 400x400 thumbnail of a local video with ThumbnailUtils and saves it as a JPEG in a
 * given directory. It returns the file's absolute path, or null when no bitmap is produced or the
 * write fails.
 */
package com.melmezo.travel.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtil {
	/**
	 * 保存bitmap到文件
	 * 
	 * @param bm
	 * @param dir
	 *            保存目录
	 * @return 绝对路径
	 */
	public static String saveBitmap(Bitmap bm, String dir) {
		String path = null;
		if (bm != null) {

			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name has second resolution, e.g. video_thumb_ plus 14 digits plus .jpg. Two
			// saves to one directory in the same second write to the same file.
			String fileName = "video_thumb_" + df.format(date) + ".jpg";
			File fileFolder = new File(dir);

			File recordFile = new File(fileFolder, fileName);
			try {
				recordFile.createNewFile();
				OutputStream outStream = new FileOutputStream(recordFile);
				// Quality 100 gives the largest JPEG with the least loss.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				// On a write failure, path is still null, so null is returned.
				return path;
			} catch (IOException e) {
				return path;
			}
			path = recordFile.getAbsolutePath();
		}
		return path;
	}

	private static Bitmap getVideoThumbnail(String videoPath, int width, int height) {

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.FULL_SCREEN_KIND);
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy is made.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 获取本地视频缩略图
	 * 
	 * @param videoPath
	 *            视频路径
	 * @return 视频封面缩略图绝对路径
	 */
	public static String getVideoThumbnail(String videoPath, String dir) {
		Bitmap bitmap = getVideoThumbnail(videoPath, 400, 400);
		return saveBitmap(bitmap, dir);
	}
}
