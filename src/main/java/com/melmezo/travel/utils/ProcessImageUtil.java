package com.melmezo.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmezo.travel.TravelApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaled-down decoding of image files and saving of bitmaps for upload.
 */
public class ProcessImageUtil {

	/**
	 * Decodes the file scaled to fit inside width x height, keeping its proportions; a smaller
	 * image is returned at its own size. Returns null when the file cannot be decoded.
	 */
	public static Bitmap thumb(String filePath, int width, int height) {
		if (filePath == null || width <= 0 || height <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			L.w("ProcessImageUtil", "not an image: " + filePath);
			return null;
		}
		// power-of-two subsampling first, so a large photo is never decoded at full size
		int sample = 1;
		// Doubles while the next halving still covers the box. A 4000x3000 file fit into 400x300
		// stops at 8 and decodes at 500x375.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		// Exact fit for what subsampling left: 500x375 scaled by 0.8 gives 400x300.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		// Keeps at least one pixel, so a very thin image cannot round a side down to zero.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return the same bitmap, and that one must not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap as a JPEG (quality 90) into the app's image folder on the SD card, or the
	 * app cache when no card is mounted, and returns the file's path; null when it cannot be
	 * written.
	 */
	public static String saveImageToSDCard(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		String dir = ImageUtils.getAvailableCacheDir();
		if (dir == null) {
			dir = TravelApplication.getInstance().getCacheDir().getAbsolutePath();
		}
		// The name comes from the current time in milliseconds, so two saves in the same
		// millisecond share one file name.
		File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			// Flushed before the path is returned. The stream is closed in finally whether or not
			// writing worked.
			return file.getAbsolutePath();
		} catch (IOException e) {
			L.e("ProcessImageUtil", e.toString());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e("ProcessImageUtil", e.toString());
				}
			}
		}
	}
}
