/*
 * Loads bitmaps on ExecutorServiceManager's fixed pool, asking loaderImpl for an existing bitmap
 * before downloading through it. The synchronized list sDownloadingSet holds URLs being fetched. A
 * second request for the same URL either waits for the first or, in the callback variant, is
 * dropped. Views are updated by posting to the static handler. downloadingList groups pending
 * DownImageInfor requests by groupId, so one finished download fills every view in its group that
 * asked for the same URL.
 */
package com.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.common.ExecutorServiceManager;
import com.common.interfaces.ImageCallback;
import com.entity.DownImageInfor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AsyncImageLoader {

	private static final int MAX_WAIT_COUNTS = 20;
	/**
	 * Together with MAX_WAIT_COUNTS, a request waits at most 20 one-second polls, about 20 s, for
	 * another thread's download of the same URL.
	 */
	private static final int WAIT_DURATION = 1 * 1000;

	/**
	 * Created during class loading, so it posts to the looper of whichever thread first loads this
	 * class.
	 */
	private static Handler handler = new Handler();
	static AsyncImageLoader loader = null;
	public static List<String> sDownloadingSet = Collections.synchronizedList(new LinkedList<String>());
	LoaderImpl loaderImpl = new LoaderImpl();
	public static Map<Integer, List<DownImageInfor>> downloadingList = new HashMap<Integer, List<DownImageInfor>>();


	private AsyncImageLoader() {

	}

	public static AsyncImageLoader getInstance() {
		if (loader == null) {
			synchronized (AsyncImageLoader.class) {
				if (loader == null) {
					loader = new AsyncImageLoader();
				}
			}
		}
		return loader;
	}

	public synchronized static void addDownloadTask(DownImageInfor infor) {
		List<DownImageInfor> listTasks = downloadingList.get(infor.groupId);
		if (listTasks == null) {
			listTasks = new LinkedList<DownImageInfor>();
			listTasks.add(infor);
			downloadingList.put(infor.groupId, listTasks);
		} else {
			listTasks.add(infor);
		}
	}



	public synchronized AsyncImageLoader enableDownloadTask() {
		loaderImpl.cancelTask(false);
		return loader;
	}
	/**
	 * Clearing sDownloadingSet makes threads polling in loadImage stop waiting at their next check
	 * and load the URL themselves.
	 */
	public synchronized void cancelDownloadTask(int groupId) {
		sDownloadingSet.clear();
		loaderImpl.cancelTask(true);
	}


	public synchronized static void showDownloadedImage(DownImageInfor infor, Bitmap bitmap) {
		// Runs for a delivered bitmap or a cancelled request. A cancelled infor is removed on its
		// own. Otherwise every task in the group with an equal downUrl gets the bitmap and is
		// removed, and i-- rechecks the element that slides into the freed slot.
		if (bitmap != null || infor.isCancel) {
			List<DownImageInfor> listTasks = downloadingList.get(infor.groupId);
			if (listTasks != null) {
				if (infor.isCancel) {
					listTasks.remove(infor);
				} else {
					for (int i = 0; i < listTasks.size(); i++) {
						DownImageInfor t_infor = listTasks.get(i);
						if (t_infor.downUrl.equals(infor.downUrl)) {
							t_infor.imgTarget.setImageBitmap(bitmap);
							listTasks.remove(i);
							i--;
						}
					}
				}
			}
		}
	}

	public synchronized void loadImage(final String downUrl, final ImageView img, final ImageSize size,
			final ImageStoreOptions options, final ImageDownloader.onDownloadListener downloadListener,
			final ImageDownloader.onDownloadProgressListener progressListener) {

		Log.e("loadImage", "加载图片:" + downUrl);
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {

			@Override
			public void run() {

				if (sDownloadingSet.contains(downUrl)) {
					int waitCount = 0;
					// An interrupted sleep does not count as a poll, so interrupts can lengthen
					// the wait. Example: if the other download ends after 3.5 s, the loop exits
					// with waitCount 4 and logs a 4000 ms wait.
					while (sDownloadingSet.contains(downUrl) && waitCount < MAX_WAIT_COUNTS) {
						try {
							Log.e("loadImage", "等待下载完成");
							Thread.sleep(WAIT_DURATION);
							waitCount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					if (waitCount > 0) {
						if (waitCount == MAX_WAIT_COUNTS) {
							// 等待超时
							Log.e("loadImage", "等待超时");
							// The timeout returns only when a listener is there to be told. With
							// no listener, the request falls through and loads the URL itself.
							if (downloadListener != null) {
								downloadListener.onDownloadError(downUrl, "下载超时");
								return;
							}
						} else
							Log.e("loadImage", "等待完成,等待时间:" + waitCount * WAIT_DURATION + "url" + downUrl);

						// 等待完毕，接着来执行操作
					}
				}

				// A null size becomes 0 by 0, and null options default Cache2Memory to true.
				final Bitmap bitmap = loaderImpl.getBitmapFromMemory(downUrl, size == null ? 0 : size.Width,
						size != null ? size.Height : 0, true, options != null ? options.Cache2Memory : true);
				if (bitmap != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							img.setImageBitmap(bitmap);
						}
					});

					if (downloadListener != null) {
						downloadListener.onDownloadCompleted(downUrl, bitmap);
					}
					Log.i("getBitmapFromMemory",
							"从内存或文件加载到了图片." + bitmap.getByteCount() + "," + bitmap.getWidth() + "," + bitmap.getHeight());
				} else {
					// The URL is marked as in flight for as long as getBitmapFromUrl runs, so
					// later requests for it wait above.
					sDownloadingSet.add(downUrl);
					final Bitmap newbitmap = loaderImpl.getBitmapFromUrl(downUrl, size, options, downloadListener,
							progressListener);
					try {
						sDownloadingSet.remove(downUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (newbitmap == null) {

						Log.i("getBitmapFromUrl", "从网络下载图片为空");
						return;
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								img.setImageBitmap(newbitmap);
							}
						});
						if (downloadListener != null) {
							downloadListener.onDownloadCompleted(downUrl, newbitmap);
						}
					}
				}

			}
		});

	}

	/**
	 * 加载图片，加载完成后进行回调
	 */
	public synchronized void loadImage(final String url, final int reWidth, final int reHeight, final boolean isCache,
			final ImageCallback callback) {
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {

			@Override
			public void run() {

				final Bitmap bitmap = loaderImpl.getBitmapFromMemory(url, reWidth, reHeight, true, true);
				if (bitmap != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (callback != null)
								callback.onImageLoaded(bitmap, url, reWidth, reHeight);
						}
					});
				} else {
					// Unlike the other loadImage, a request for a URL already in flight is dropped
					// and its callback is never called.
					if (!sDownloadingSet.contains(url)) {
						sDownloadingSet.add(url);
						final Bitmap newbitmap = loaderImpl.getBitmapFromUrl(url, reWidth, reHeight, isCache, 2);
						sDownloadingSet.remove(url);
						// Posted even when newbitmap is null, so the callback must handle a null
						// bitmap.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onImageLoaded(newbitmap, url, reWidth, reHeight);
							}
						});
					} else {
						Log.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
					}
				}

			}
		});

	}

	@SuppressWarnings("unused")
	private void runTask(Runnable r, Handler handler) {
		if (r != null) {
			handler.post(r);
		}
	}

}
