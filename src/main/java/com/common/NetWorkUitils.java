/*
 * Keeps one process-wide flag that says whether the active network is connected. The flag is set
 * when the receiver is registered and again on each connectivity broadcast, so any thread can read
 * it without asking the system. Being volatile, a value written by the receiver is seen at once by
 * other threads.
 */
package com.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类:监听网络变化并保存当前状态,供各线程查询
 */
public class NetWorkUitils {

	/**
	 * 注册前无从得知网络状态,按可用处理
	 */
	private static volatile boolean isNetWorkAvailable = true;

	/**
	 * 注册网络变化的广播接收器,接收器挂在Application的Context上,随应用存在
	 * @param context
	 */
	public static void registerNetReciver(Context context) {
		// The application context lasts as long as the app, so the receiver is never tied to an
		// activity's context.
		final Context appContext = context.getApplicationContext();
		// Reads the state now rather than waiting for the first broadcast.
		updateState(appContext);
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateState(appContext);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static void updateState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as unavailable.
		isNetWorkAvailable = info != null && info.isConnected();
	}

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetWorkAvailable() {
		return isNetWorkAvailable;
	}
}
