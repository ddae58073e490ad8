/*
 * Keeps bitmaps in two cache levels under the same key: an in-memory LruCache bounded by bytes and
 * a DiskLruCache of 100 MiB. get looks in memory, then on disk, and then decodes the key as a
 * local file with downsampling, storing any result in both levels. getThumb follows the same path
 * under a key ending in "_thumb" with a 200 px bound, and for http URLs it reads the file the disk
 * cache holds. One instance is shared, and the context given to the first getInstance call builds
 * both caches.
 */
package com.melmezo.travel.common.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.L;

import java.io.File;

public class ImageCacheManager {

	private static ImageCacheManager imageManager;
	private LruCache<String, Bitmap> memoryCaches;
	private DiskLruCache diskCaches;
	private Context context;
	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	private static final String DISK_CACHE_SUBDIR = "disk_cache";

	private ImageCacheManager() {

	}

	private ImageCacheManager(Context context) {
		if (memoryCaches == null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int memClass = activityManager.getMemoryClass();
			// One third of the app's memory class in bytes: a memory class of 48 gives 50,331,648
			// / 3 = 16,777,216 bytes.
			int cacheSize =1024 * 1024 * memClass / 3;
			
			L.i("msg", "cacheSize  = " + cacheSize);
			
			memoryCaches = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Measures each entry in bytes to match the byte-based limit: a 100x100 bitmap
					// with 400 row bytes counts as 40,000.
					return (bitmap.getRowBytes() * bitmap.getHeight());
				}
			};
			
			File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
			
			diskCaches = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
			
		}

	}

	/**
	 * The context passed to any call after the first one is ignored.
	 */
	public static synchronized ImageCacheManager getInstance(Context context) {
		if (imageManager == null)
			imageManager = new ImageCacheManager(context);

		return imageManager;
	}

	public void put(final String imageUrl, final Bitmap bitmap) {
		// The store runs later on the HttpTaskManager executor, so a get made straight after put
		// can still miss.
		HttpTaskManager.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				memoryCaches.put(imageUrl, bitmap);
				
				// The disk copy is written only once per key, while the memory entry is replaced
				// each time.
				if (!containsDiskLruKey(imageUrl)) {
					diskCaches.put(imageUrl, bitmap);
				}
				
			}

		});
	}

	public Bitmap get(String imageUrl) {
		Bitmap bitmap = memoryCaches.get(imageUrl);
		if (bitmap == null) {
			Bitmap disBitmap = null;
			
			try {
				disBitmap = diskCaches.get(imageUrl);
			} catch (Exception e) {
				disBitmap = null;
			}
			
			if (disBitmap != null) {
				memoryCaches.put(imageUrl, disBitmap);
				bitmap = disBitmap;
			} else {
				int maxLength = 1200;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This decode only reads the bounds into outWidth and outHeight and allocates no
				// pixels.
				BitmapFactory.decodeFile(imageUrl, options);
				int width = options.outWidth;
				int height = options.outHeight;
				if (width > maxLength || height > maxLength) {
					float widthScale = (float) maxLength / width;
					float heightScale = (float) maxLength / height;
					// Uses integer division: 3000x2000 gives widthScale 0.4 < heightScale 0.6, so
					// 3000/1200 = 2, and ceil(2)*2 gives inSampleSize 4.
					float scale = (widthScale < heightScale) ? (width / maxLength) : (height / maxLength);
					options.inSampleSize = (int) Math.ceil(scale) * 2;

				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imageUrl, options);
				if (bitmap != null) {
					diskCaches.put(imageUrl, bitmap);
					memoryCaches.put(imageUrl, bitmap);
				} else {
					bitmap = null;
				}

			}

		}

		return bitmap;
	}

	public Bitmap getThumb(String imageUrl) {
		// Thumbnails are stored under a separate "_thumb" key, so they never replace full-size
		// entries.
		Bitmap bitmap = memoryCaches.get(imageUrl + "_thumb");

		if (bitmap == null) {
			Bitmap disBitmap = null;
			disBitmap = diskCaches.get(imageUrl + "_thumb");

			if (disBitmap != null) {
				memoryCaches.put(imageUrl + "_thumb", disBitmap);
				bitmap = disBitmap;
			} else {
				String path = imageUrl;
				if (path.startsWith("http://")) {
					// An http URL cannot be decoded directly, so the decode uses the disk cache's
					// file path for that URL.
					path = getPath(imageUrl);
				}

				int maxLength = 200;
				int maxWidth = maxLength;
				int maxHeight = maxLength;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int width = options.outWidth;
				int height = options.outHeight;
				if (width > maxWidth && height > maxHeight) {
					float widthScale = maxWidth / width;
					float heightScale = maxHeight / height;
					float scale = (widthScale > heightScale) ? (width / maxWidth) : (height / maxHeight);
					// Only applies when both sides exceed 200: 800x600 goes to the height branch,
					// 600/200 = 3, so inSampleSize is 3.
					options.inSampleSize = (int) Math.ceil(scale);
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, options);
				
				if (bitmap != null) {
					diskCaches.put(imageUrl + "_thumb", bitmap);
					memoryCaches.put(imageUrl + "_thumb", bitmap);
				} else {
					bitmap = null;
				}

			}

		}

		return bitmap;
	}

	public String getPath(String imageUrl) {
		return diskCaches.getPath(imageUrl);
	}

	public void remove(String imageUrl) {
		// Only the memory level is affected, so a later get can still load the bitmap back from
		// disk.
		memoryCaches.remove(imageUrl);
	}

	public void clear() {
		memoryCaches.evictAll();
	}
	
	public boolean containsDiskLruKey(String key) {
		return diskCaches.containsKey(key);
	}
	
}
