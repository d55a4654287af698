/*
 * Downloads images through an ImageDownloader, decodes them into Bitmaps, and keeps two caches:
 * the raw downloaded bytes in a file under cachedDir, named after the MD5 hex of the URL, and
 * decoded bitmaps in LruCacheManager, keyed by URL and requested size. Static flags switch each
 * cache on or off for every instance. Overloads that take a non-null ImageStoreOptions override
 * those flags per call. getBitmapFromMemory reads back what the download methods stored, first
 * from memory and then from the file, so setCachedDir must be called before either path is used.
 */
package com.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.evsavex.common.AppConfig;
import com.common.cache.LruCacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoaderImpl {
	private static final String TAG = "LoaderImpl";
	/**
	 * Static, so a setter call affects every instance. It is read only when the full
	 * getBitmapFromUrl overload gets null options.
	 */
	private static boolean cache2Memory = true;
	/**
	 * Also gates reading the cached file in getBitmapFromMemory, so clearing it hides files
	 * already written.
	 */
	private static boolean cache2FileFlag = true;
	/**
	 * Joined with "/" and the file name; this class never creates the directory, and the value is
	 * null until setCachedDir runs.
	 */
	private static String cachedDir;

	// 设置到内存
	public static void setCache2MemoryFlag(boolean flag) {
		cache2Memory = flag;
	}

	// 设置到文件
	public static void setCache2FileFlag(boolean flag) {
		cache2FileFlag = flag;
	}

	/**
	 * Same effect as setCache2FileFlag.
	 */
	public static void setCache2File(boolean flag) {
		cache2FileFlag = flag;
	}

	public static void setCachedDir(String cachedDir) {
		LoaderImpl.cachedDir = cachedDir;
	}

	/**
	 * Per-instance downloader; cancelTask writes its cancelDownTask field.
	 */
	ImageDownloader downloader = new ImageDownloader();

	public void cancelTask(boolean flag) {
		downloader.cancelDownTask = flag;
	}

	/**
	 * The shorter overloads pass null for what they lack: a null size decodes the full image, and
	 * null options fall back to the static flags.
	 */
	public Bitmap getBitmapFromUrl(String url) {
		return getBitmapFromUrl(url, null, null, null, null);
	}

	public Bitmap getBitmapFromUrl(String url,
			ImageDownloader.onDownloadListener listener,
			ImageDownloader.onDownloadProgressListener progressListener) {
		return getBitmapFromUrl(url, null, null, listener, progressListener);
	}

	public Bitmap getBitmapFromUrl(String url, ImageSize size,
			ImageDownloader.onDownloadListener listener,
			ImageDownloader.onDownloadProgressListener progressListener) {
		return getBitmapFromUrl(url, size, null, listener, progressListener);
	}

	public Bitmap getBitmapFromUrl(String url, ImageStoreOptions options,
			ImageDownloader.onDownloadListener listener,
			ImageDownloader.onDownloadProgressListener progressListener) {
		return getBitmapFromUrl(url, null, options, listener, progressListener);
	}

	/**
	 * Returns null when the download or the decode fails. With a size, a result larger in either
	 * dimension is replaced by a centered crop of exactly that size. For example, an 800x600
	 * bitmap with size 200x200 becomes a 200x200 thumbnail, the 800x600 bitmap is recycled, and
	 * the thumbnail is cached under the key for url, 200, 200.
	 */
	public Bitmap getBitmapFromUrl(String url, ImageSize size,
			ImageStoreOptions options,
			ImageDownloader.onDownloadListener listener,
			ImageDownloader.onDownloadProgressListener progressListener) {
		Bitmap tempBp = null;
		Bitmap bp = null;
		byte bytes[] = downloader.downloadImageFromNetWork(url, listener,
				progressListener);
		try {
			if (bytes != null) {
				// 未指定尺寸时按原图解码
				bp = size == null
						? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
						: ImageDecoder.decodeImageBitmapFromByteArray(bytes,
								size.Width, size.Height);
				if (bp != null) {
					// Non-null options take precedence over the static flag. The raw downloaded
					// bytes, not the resized bitmap, go to disk, so later reads can decode them at
					// any size.
					if ((cache2FileFlag && options == null)
							|| options != null && options.Cache2File) {
						String fileName = getFileName(url);
						String path = cachedDir + "/" + fileName;
						try {
							FileOutputStream fos = new FileOutputStream(path);
							fos.write(bytes);
							fos.close();
						} catch (FileNotFoundException e) {
							Log.i(TAG,
									"write to cache file error"
											+ e.toString());
						} catch (IOException e) {
							Log.i(TAG,
									"getfile from net error:" + e.toString());
						}

					}
					if (size != null
							&& (bp.getWidth() > size.Width || bp.getHeight() > size.Height)) {
						tempBp = ThumbnailUtils.extractThumbnail(bp,
								size.Width, size.Height);
						// Only the thumbnail is returned and cached, so the larger bitmap's pixels
						// are freed here.
						bp.recycle();
						bp = null;
						if ((cache2Memory && options == null)
								|| options != null && options.Cache2Memory) {
							String key = LruCacheManager.getCacheKey(url,
									size == null ? 0 : size.Width,
									size == null ? 0 : size.Height);
							LruCacheManager.addBitmapToMemoryCache(key,
									tempBp);
						}
						return tempBp;
					} else {
						if ((cache2Memory && options == null)
								|| options != null && options.Cache2Memory) {
							String key = LruCacheManager.getCacheKey(url,
									size == null ? 0 : size.Width,
									size == null ? 0 : size.Height);
							LruCacheManager.addBitmapToMemoryCache(key, bp);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getBitmapFromUrl:" + e.toString());
		}
		// Reached with the uncropped bitmap when no size was given or the bitmap already fits, and
		// with null when the download or decode failed; exceptions are logged, not thrown.
		return bp;
	}

	/**
	 * Always decodes the full image. File caching follows the static flag, but memory caching
	 * follows the cache2Memory parameter, which shadows the static field.
	 */
	public Bitmap getBitmapFromUrl(String url, int reqWidth, int reqHeight,
			boolean cache2Memory, int retryTimes) {
		Bitmap bp = null;
		byte bytes[] = downloader.downloadImageFromNetWork(url);
		if (bytes != null) {
			bp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bp != null) {
				if (cache2FileFlag) {
					String fileName = getFileName(url);
					String path = cachedDir + "/" + fileName;
					try {
						FileOutputStream fos = new FileOutputStream(path);
						fos.write(bytes);
						fos.close();
					} catch (FileNotFoundException e) {
						Log.i(TAG,
								"write to cache file error"
										+ e.toString());
					} catch (IOException e) {
						Log.i(TAG, "getfile from net error:" + e.toString());
					}
				}
				try {
					if (bp.getWidth() > reqWidth
							|| bp.getHeight() > reqHeight) {
						bp = ThumbnailUtils.extractThumbnail(bp, reqWidth,
								reqHeight);
					}
				} catch (Exception err) {
					// A failed crop returns null and skips memory caching.
					return null;
				}
				if (cache2Memory) {
					String key = LruCacheManager.getCacheKey(url, reqWidth,
							reqHeight);
					LruCacheManager.addBitmapToMemoryCache(key, bp);
				}
			}
		} else {
			// A failed download returns null and is logged only when AppConfig.DEBUG is set.
			if (AppConfig.DEBUG) {
				Log.e("getBitmapFromUrl", url + "下载失败");
			}
		}
		return bp;
	}

	/**
	 * Looks in memory under the same url and size key that the download methods use. On a miss,
	 * and only when readFromDisk and the static file flag are both set, it decodes that URL's
	 * cached file at the requested size. Returns null when neither source has the image.
	 */
	public Bitmap getBitmapFromMemory(String url, int reqWidth, int reqHeight,
			boolean readFromDisk, boolean addToMemoryCache) {
		String key = LruCacheManager
				.getCacheKey(url, reqWidth, reqHeight);
		Bitmap bp = LruCacheManager.getBitmapFromMemCache(key);
		if (bp != null) {
			return bp;
		} else {
			if (readFromDisk && cache2FileFlag) {
				String fileName = getFileName(url);
				String path = cachedDir + "/" + fileName;
				if (new File(path).exists()) {
					bp = ImageDecoder.decodeImageBitmapFromResource(path,
							reqWidth, reqHeight);
				}
				if (bp != null) {
					if (AppConfig.DEBUG) {
						Log.e("getBitmapFromMemory", "获取文件原图:" + url + ",源大小:"
								+ bp.getByteCount());
					}
					// A zero or negative requested dimension means no crop, so the decoded file
					// bitmap is kept as returned.
					if (reqWidth > 0 && reqHeight > 0
							&& (bp.getWidth() > reqWidth || bp.getHeight() > reqHeight)) {
						Bitmap bitmap = ThumbnailUtils.extractThumbnail(bp,
								reqWidth, reqHeight);
						if (addToMemoryCache) {
							LruCacheManager.addBitmapToMemoryCache(key, bitmap);
						}
						bp.recycle();
						bp = null;
						// The crop, not the file bitmap, is cached and returned; the file bitmap
						// was recycled above.
						return bitmap;
					} else {
						if (addToMemoryCache) {
							LruCacheManager.addBitmapToMemoryCache(key, bp);
						}
						if (AppConfig.DEBUG) {
							Log.e("getBitmapFromMemory", "大小" + reqWidth + ":"
									+ reqHeight + ":" + bp.getByteCount());
						}
					}
				}
			}
		}
		return bp;
	}

	/**
	 * 16 digest bytes give 32 hex digits plus ".jpg", so a URL maps to the same file on every
	 * call, whatever the image's real format.
	 */
	private static String getFileName(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(getMD5Str(url));
		sb.append(".jpg");
		return sb.toString();
	}

	public static String getMD5Str(String message) {
		String md5str = null;
		try {
			// 1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 2 将消息变成byte数组
			md.reset();
			// Hashing the UTF-8 bytes keeps the name independent of the device's default charset.
			md.update(message.getBytes("UTF-8"));
			// 3 计算后获得字节数组,这就是那128位了
			byte[] b = md.digest();
			// 4 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded to "0a",
				// keeping two digits per byte.
				if (Integer.toHexString(0xFF & b[i]).length() == 1) {
					sb.append("0").append(Integer.toHexString(0xFF & b[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & b[i]));
				}
			}
			// 5 返回md5字符串
			md5str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null if MD5 or UTF-8 is unavailable.
		return md5str;
	}
}
