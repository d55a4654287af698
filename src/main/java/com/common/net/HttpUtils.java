/*
 * Performs HTTP requests over HttpURLConnection with a 5-second connect timeout and a 20-second
 * read timeout, treating only status 200 as success and reading the whole body into memory. doGet
 * and doPost block and report the outcome in an HttpResponseEntity carrying a success flag, an
 * error type and a message, while doRequestNetWork returns raw bytes or null. doGetAsyn and
 * doPostAsyn run those blocking calls on a background thread and hand the entity to a Handler
 * built on the caller's thread, which turns it into a callback.
 */
package com.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evsavex.common.AppConfig;
import com.evsavex.common.HttpCallBackHanler;
import com.common.ExecutorServiceManager;
import com.common.JsonHepler;
import com.common.NetWorkUitils;
import com.common.ToastUtil;
import com.entity.HttpErrorType;
import com.entity.HttpResponseEntity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Both are in milliseconds and go to setConnectTimeout and setReadTimeout in each request
	 * method.
	 */
	private static final int CONNECT_SERVER_TIMEOUT = 5000;
	private static final int SERVER_RESPONSE_TIMEOUT = 20000;
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Runs doGet off the calling thread, and only when the network is reported available.
	 * Exceptions are only printed. As in doPostAsyn, the result reaches callBack on the calling
	 * thread's Looper.
	 */
	public static void doGetAsyn(final Context context, final String urlStr, final HttpCallBackHanler callBack) {
		// The no-argument Handler binds to the current thread's Looper, so calling this from a
		// thread without a Looper throws a RuntimeException before any request starts.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callBack != null) {
					HttpResponseEntity responseEntity = (HttpResponseEntity) msg.obj;
					// A successful body is parsed by JsonHepler.getContentEntity before it reaches
					// the callback; failures pass the error type, the message and the URL instead.
					if (responseEntity.isSuccessed()) {
						callBack.onRequestCompleteCallBack(JsonHepler.getContentEntity(responseEntity
								.getResponseContent()));
					} else {
						callBack.onErrorCallBack(responseEntity.getErrorType(), responseEntity.getResponseContent(),
								urlStr);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					if (NetWorkUitils.isNetWorkAvailable()) {
						// When the network is reported unavailable nothing is sent, so the
						// callback never fires, unlike in doPostAsyn; doGet checks availability
						// again itself.
						handler.obtainMessage(0, doGet(context, urlStr)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unlike doGetAsyn, the request runs on the shared cached executor rather than a new thread,
	 * and an offline network is reported at once instead of being dropped.
	 */
	public static void doPostAsyn(final Context context, final String urlStr, final String params,
			final HttpCallBackHanler callBack) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callBack != null) {
					HttpResponseEntity responseEntity = (HttpResponseEntity) msg.obj;
					Log.i(TAG, responseEntity.getResponseContent());
					if (responseEntity.isSuccessed()) {
						callBack.onRequestCompleteCallBack(JsonHepler.getContentEntity(responseEntity
								.getResponseContent()));
					} else {
						callBack.onErrorCallBack(responseEntity.getErrorType(), responseEntity.getResponseContent(),
								urlStr);
					}
				}
			}
		};
		if (NetWorkUitils.isNetWorkAvailable()) {
			ExecutorServiceManager.cachedExecutorService.execute(new Runnable() {
				public void run() {
					HttpResponseEntity responseEntity;
					responseEntity = doPost(urlStr, params);
					Message message = handler.obtainMessage();
					message.obj = responseEntity;
					handler.sendMessage(message);
				}
			});
		} else {
			// The offline case runs synchronously on the caller's thread: a toast, then
			// onErrorCallBack with NetWorkError, all before this method returns.
			ToastUtil.showToast("网络未连接,请检查网络");
			callBack.onErrorCallBack(HttpErrorType.NetWorkError, "网络未连接,请检查网络", urlStr);
		}
	}

	/**
	 * Blocks until the body is read or a timeout fires. The returned entity is never null, and
	 * errorType is set only on the failure paths.
	 */
	public static HttpResponseEntity doGet(final Context context, final String urlStr) {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		int ch;
		HttpResponseEntity responseEntity = null;
		Log.i(TAG, "Get请求网络:" + urlStr);
		responseEntity = new HttpResponseEntity();
		if (NetWorkUitils.isNetWorkAvailable()) {
			try {
				url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(SERVER_RESPONSE_TIMEOUT);
				conn.setConnectTimeout(CONNECT_SERVER_TIMEOUT);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				// Only status 200 counts as success; for example, a 204 reply is reported as
				// ServerError.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					baos = new ByteArrayOutputStream();
					ch = -1;
					// Reads one byte at a time into memory; baos.toString() then decodes with the
					// platform default charset.
					while ((ch = is.read()) != -1) {
						baos.write(ch);
					}
					baos.flush();
					responseEntity.setSuccessed(true);
					responseEntity.setResponseContent(baos.toString());
				} else {
					responseEntity.setErrorType(HttpErrorType.ServerError);
					responseEntity.setResponseContent("服务器错误");
					if (AppConfig.DEBUG)
						Log.i(TAG, "Server Error");
				}
			} catch (SocketTimeoutException stimeout) {
				responseEntity.setErrorType(HttpErrorType.ConnectTimeOut);
				responseEntity.setResponseContent("连接超时");
			} catch (Exception e) {
				responseEntity.setErrorType(HttpErrorType.NetWorkError);
				responseEntity.setResponseContent("网络异常,请检查网络连接");
				if (AppConfig.DEBUG)
					Log.i(TAG, "IO Error");
			} finally {
				// Runs on every path, failures included, closing both streams and releasing the
				// connection.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			responseEntity.setErrorType(HttpErrorType.NetWorkError);
			responseEntity.setResponseContent("无可用网络");
		}
		return responseEntity;
	}

	/**
	 * Does not check network availability itself, so an offline call ends in one of the catch
	 * blocks. The returned entity is never null.
	 */
	public static HttpResponseEntity doPost(final String url, final String param) {
		Log.i(TAG, "Post请求网络:" + url);
		Log.i(TAG, "Post参数:" + param);
		PrintWriter out = null;
		BufferedReader in = null;
		HttpResponseEntity responseEntity = new HttpResponseEntity();
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");
			conn.setReadTimeout(SERVER_RESPONSE_TIMEOUT);
			conn.setConnectTimeout(CONNECT_SERVER_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// A null or blank param sends no body at all.
			if (param != null && !param.trim().equals("")) {
				out = new PrintWriter(conn.getOutputStream());
				out.print(param);
				out.flush();
			}
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int ch = -1;
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
				baos.flush();
				responseEntity.setSuccessed(true);
				responseEntity.setResponseContent(baos.toString());
			} else {
				// No errorType is set on this path, so it keeps whatever default
				// HttpResponseEntity holds.
				responseEntity.setSuccessed(false);
				responseEntity.setResponseContent("服务器响应错误");
			}
		} catch (SocketTimeoutException stimeout) {
			responseEntity.setResponseContent("服务器响应超时");
			responseEntity.setErrorType(HttpErrorType.ServerTimeOut);
			Log.i(TAG, "Post Response Error");
		} catch (IOException ioException) {
			responseEntity.setErrorType(HttpErrorType.IOError);
			responseEntity.setResponseContent("服务器异常");
			Log.i(TAG, "Post IO Error");
		} catch (Exception exception) {
			responseEntity.setResponseContent("服务器繁忙,请稍候再试");
			responseEntity.setErrorType(HttpErrorType.ServerError);
			Log.i(TAG, "Post NetWORK Error");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return responseEntity;
	}

	/**
	 * Returns the raw body bytes, or null when the network is unavailable, the status is not 200
	 * or any exception occurs; errors are logged only when AppConfig.DEBUG is set.
	 */
	public static byte[] doRequestNetWork(String urlAdress, final String methodType, final String data) {
		Log.i(TAG, methodType + "请求网络:" + urlAdress);
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		int ch;
		byte[] datas = null;
		if (NetWorkUitils.isNetWorkAvailable()) {
			// The method match is case-sensitive. A null methodType throws NullPointerException
			// before the try. For GET, data becomes the query string after "?"; other methods send
			// it as the body.
			if (methodType.equals(HTTP_METHOD_GET) && data != null) {
				urlAdress += "?" + data;
			}
			try {
				url = new URL(urlAdress);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(SERVER_RESPONSE_TIMEOUT);
				conn.setConnectTimeout(CONNECT_SERVER_TIMEOUT);
				conn.setRequestMethod(methodType);
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				// setDoOutput must be called before getOutputStream; blank data sends no body.
				if (!methodType.equals(HTTP_METHOD_GET) && data != null && data.trim().length() > 0) {
					conn.setDoOutput(true);
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(data);
					out.flush();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					baos = new ByteArrayOutputStream();
					ch = -1;
					while ((ch = is.read()) != -1) {
						baos.write(ch);
					}
					baos.flush();
					datas = baos.toByteArray();
				} else {
					if (AppConfig.DEBUG)
						Log.i(TAG, "ResponseCode Error:" + conn.getResponseCode());
				}
			} catch (SocketTimeoutException _stimeout) {
				if (AppConfig.DEBUG)
					Log.i(TAG, "连接超时");
			} catch (Exception e) {
				if (AppConfig.DEBUG)
					Log.i(TAG, "IO Error");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// datas is assigned only after a complete 200 read, so every other path returns null.
		return datas;

	}
}
