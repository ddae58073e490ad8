package com.melmezo.travel.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melmezo.travel.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache on disk: one file a key in the cache directory, kept in least recently used
 * order and trimmed to the size given when it is opened.
 */
public class DiskLruCache {

	private static final String FILE_PREFIX = "cache_";

	private final File cacheDir;
	private final long maxBytes;
	private long size;
	/** file path → length, oldest use first */
	private final Map<String, Long> entries = Collections.synchronizedMap(new LinkedHashMap<String, Long>(32, 0.75f, true));

	private DiskLruCache(File cacheDir, long maxBytes) {
		this.cacheDir = cacheDir;
		this.maxBytes = maxBytes;
		// Files found here enter in listFiles order, which is unspecified, so they are not ranked
		// by last use.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(FILE_PREFIX)) {
					entries.put(file.getAbsolutePath(), file.length());
					size += file.length();
				}
			}
		}
	}

	/**
	 * The cache directory: on the external storage when it is mounted, else in the app's cache.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return new File(base, uniqueName);
	}

	/**
	 * Opens (creating it when needed) a cache in the directory; null when it cannot be written.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
		if (!cacheDir.exists()) {
			// The result is not checked; the isDirectory test below decides.
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir, maxBytes);
		}
		return null;
	}

	/**
	 * Writes the bitmap as a PNG under the key, then drops the least recently used files past the
	 * size limit.
	 */
	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		File file = new File(getPath(key));
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e("msg", "disk cache write failed: " + e.getMessage());
			return;
		}
		synchronized (entries) {
			// Rewriting a key adjusts size by the difference: 30 KB replaced by 20 KB lowers it by
			// 10 KB.
			Long old = entries.put(file.getAbsolutePath(), file.length());
			size += file.length() - (old == null ? 0 : old);
			// The newest entry is never evicted, so a single file larger than maxBytes stays.
			while (size > maxBytes && entries.size() > 1) {
				String eldest = entries.keySet().iterator().next();
				size -= entries.remove(eldest);
				new File(eldest).delete();
			}
		}
	}

	/**
	 * The bitmap stored under the key, or null.
	 */
	public Bitmap get(String key) {
		String path = getPath(key);
		if (!entries.containsKey(path)) {
			return null;
		}
		// Null also when the file was removed outside the cache or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public boolean containsKey(String key) {
		return entries.containsKey(getPath(key));
	}

	/**
	 * The file that holds (or will hold) the key.
	 */
	public String getPath(String key) {
		// A 3-character key gives "cache_" + hex hashCode + "_3"; keys with equal hashCode and
		// length share one file.
		return new File(cacheDir, FILE_PREFIX + Integer.toHexString(key.hashCode()) + "_" + key.length()).getAbsolutePath();
	}
}
