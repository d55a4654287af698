/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache whose budget is one eighth of the VM's
 * maximum heap, with each entry weighed by its pixel bytes. Callers build a key from the requested
 * width, height and url with getCacheKey, then use that same key to store, look up or remove
 * entries, so a key string must be built the same way for puts and gets.
 */
package com.common.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.evsavex.common.AppConfig;

/**
 * 内存图片缓存
 * 
 */
public class LruCacheManager {

	private static LruCache<String, Bitmap> mMemoryCache;

	static final String TAG = "LruCacheManager";

	static {
		// maxMemory is in bytes, so the budget matches sizeOf's byte count; a 64 MB heap gives an
		// 8 MB cache.
		final int MAXMEMONRY = (int) Runtime.getRuntime().maxMemory();
		mMemoryCache = new LruCache<String, Bitmap>(MAXMEMONRY / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Weight is bytes per row times rows, e.g. a 100x50 ARGB_8888 bitmap gives 400 *
				// 50 = 20000 bytes.
				return value.getRowBytes() * value.getHeight();

			}
		};
	}

	/**
	 * Width 100, height 50 and url "a.png" give "100-50:a.png", so each size of one image gets its
	 * own entry.
	 */
	public static String getCacheKey(String url, int rWidth, int rHeight) {
		return new StringBuilder()
				.append(rWidth)
				.append("-")
				.append(rHeight)
				.append(":")  
				.append(url).toString();
	}

	public static void clearCache() {
		if (mMemoryCache.size() > 0) {
			Log.i("CacheUtils", "mMemoryCache.size() " + mMemoryCache.size());
			mMemoryCache.evictAll();
			Log.i("CacheUtils", "mMemoryCache.size()" + mMemoryCache.size());
		}
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept and only a warning is logged, so a newer bitmap never replaces
		// a cached one under the same key.
		if (mMemoryCache.get(key) == null) {
			if (key != null && bitmap != null)
				mMemoryCache.put(key, bitmap);
		} else
			Log.w(TAG, "the res is aready exits:" + key);
	}

	public static Bitmap getBitmapFromMemCache(String url, int rWidth,
			int rHeight) {
		String key = getCacheKey(url, rWidth, rHeight);
		return mMemoryCache.get(key);
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		if (AppConfig.DEBUG) {
			Log.i("LruCacheManager counts ","缓存大小:"+ mMemoryCache.maxSize()+":"+mMemoryCache.size());
		}
		// LruCache rejects null keys, so check before the lookup
		Bitmap bm = null;
		if (key != null) {
			bm = mMemoryCache.get(key);
		}
		return bm;
	}
	
	public static synchronized void removeImageCache(String key) {
        if (key != null) {
            // The removed bitmap is recycled, so a caller still holding it must not draw it
            // afterwards.
            Bitmap bm = mMemoryCache.remove(key);
            if (bm != null)
                bm.recycle();
        }
	}
}
