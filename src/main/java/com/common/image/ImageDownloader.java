/*
 * Downloads an image URL into a byte array over HttpURLConnection, following up to three redirects
 * and reporting start, progress, cancel and error to optional listeners. The shorter overloads
 * pass null for the missing listeners to the full method. The public cancelDownTask flag is read
 * after each chunk, so setting it from another thread stops the read. Any exception, a final
 * response other than 200, or a cancel gives null.
 */
package com.common.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ImageDownloader {

	private final static String TAG = "ImageDownloader";
	/**
	 * These characters are left as they are by Uri.encode, along with letters and digits. Anything
	 * else, such as non-ASCII text or spaces, is percent-encoded, while slashes, colons and query
	 * separators survive.
	 */
	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	private static final int CONECTION_TIME_OUT = 5 * 1000;
	private static final int READ_TIME_OUT = 20 * 1000;
	private static final int REDIRECT_TIMES = 3;

	public boolean cancelDownTask = false;
	Handler handler = new Handler();

	/**
	 * 字节下载监听
	 */
	public interface onDownloadProgressListener {
		public void onDownloadProgressUpdate(String downUrl, int downloadedLength, int totalLength);
	}

	/**
	 * 下载状态的监听
	 */
	public interface onDownloadListener {
		/**
		 * 下载开始
		 */
		public void onDownloadStart(String downUrl);

		/**
		 * 下载被取消
		 */
		public void onDownloadCancel(String downUrl);

		/**
		 * 下载异常
		 */
		public void onDownloadError(String downUrl, String error);

		/**
		 * 下载完成
		 */
		public void onDownloadCompleted(String downUrl, Bitmap bitmap);
	}

	public ImageDownloader() {

	}

	/**
	 * 从网络下载图片
	 * 
	 * @param url
	 * @return
	 */
	public byte[] downloadImageFromNetWork(String url) {
		return downloadImageFromNetWork(url, null, null);
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param url
	 * @param downloadListener
	 *            下载状态监听
	 * @return
	 */
	public byte[] downloadImageFromNetWork(String url, onDownloadListener downloadListener) {
		return downloadImageFromNetWork(url, downloadListener, null);
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param url
	 * @param progressListener
	 * @return
	 */
	public byte[] downloadImageFromNetWork(String url, onDownloadProgressListener progressListener) {
		return downloadImageFromNetWork(url, null, progressListener);
	}

	/**
	 * @param url
	 *            url地址，包含中文字符 ，在该方法内进行URL处理
	 * @param downloadListener
	 *            下载状态监听
	 * @param progressListener
	 *            下载进度监听
	 * @return
	 */
	public byte[] downloadImageFromNetWork(String url, onDownloadListener downloadListener,
			onDownloadProgressListener progressListener) {

		HttpURLConnection conn = null;
		try {
			conn = createHttpRequest(url);
			int redirect_times = 0;
			// Each 3xx reply is replaced by a new connection to its location header. After three
			// redirects, a further 3xx ends the loop and fails the 200 check, so the method
			// returns null with no error callback.
			while (conn.getResponseCode() / 100 == 3 && redirect_times < REDIRECT_TIMES) {

				String location = conn.getHeaderField("location");
				redirect_times++;

				conn = createHttpRequest(location);

			}
			if (checkConnectionSuccess(conn)) {

				if (downloadListener != null) {
					downloadListener.onDownloadStart(url);
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final int MAXIMUM_UPDATE_BAR = 5;// 当进度变化超过设置时候才刷新
				int lastPercent = 0;
				byte[] buffer = new byte[32 * 1024];
				// getContentLength gives -1 when the server sends no length. In that case the
				// percent stays 0 and no progress is reported.
				int totalSize = conn.getContentLength();
				int downloadLength = 0;
				int data;
				while ((data = is.read(buffer, 0, buffer.length)) != -1) {
					downloadLength += data;
					baos.write(buffer, 0, data);
					// The long cast keeps downloadLength * 100 from overflowing int for bodies
					// over about 21 MB.
					int currentPercent = totalSize > 0 ? (int) (((long) downloadLength * 100) / totalSize) : 0;

					// Progress fires only when the percent rises more than 5 above the last
					// report. From 0, a jump to 6% reports and sets lastPercent to 6, and the next
					// report needs 12% or more.
					if (totalSize > 0 && currentPercent > (lastPercent + MAXIMUM_UPDATE_BAR)) {
						lastPercent = currentPercent;
						if (progressListener != null) {
							progressListener.onDownloadProgressUpdate(url, downloadLength, totalSize);
						}
					}

					if (cancelDownTask) {
						if (downloadListener != null) {
							downloadListener.onDownloadCancel(url);
						}
						break;
					}
				}
				is.close();
				conn.disconnect();
				baos.close();
				// A cancel throws away the bytes already read.
				if (cancelDownTask) {
					return null;
				} else {
					buffer = baos.toByteArray();
					baos.close();
					return buffer;
				}

			}

		} catch (SocketTimeoutException e) {
			if (downloadListener != null) {
				downloadListener.onDownloadError(url, e.getMessage());
			}
			Log.i(TAG, " 下载超时:" + e.getMessage());
		} catch (IOException e) {
			if (downloadListener != null) {
				downloadListener.onDownloadError(url, e.getMessage());
			}
			Log.i(TAG, "request network img IOException:" + e.getMessage());
		} catch (Exception e) {
			if (downloadListener != null) {
				downloadListener.onDownloadError(url, e.getMessage());
			}
			Log.i(TAG, "request network img error:" + e.getMessage());
		} finally {
			// Also closes the stream that a failed read left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private boolean checkConnectionSuccess(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return true;
		}
		return false;
	}

	/**
	 * @param urlString
	 *            包含中文字符的URL字符串，会进行特殊处理
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection createHttpRequest(String urlString) throws IOException {
		// The whole string, including any redirect location, is encoded before parsing. The
		// connection gets 5 s to connect and 20 s per read.
		URL requestUrl = new URL(Uri.encode(urlString, ALLOWED_URI_CHARS));
		HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
		conn.setConnectTimeout(CONECTION_TIME_OUT);
		conn.setReadTimeout(READ_TIME_OUT);
		return conn;
	}

}
