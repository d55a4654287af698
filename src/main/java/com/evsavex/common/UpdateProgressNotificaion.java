/*
 * Shows one ongoing notification with a custom progress layout while an update downloads, all
 * through static state built when the class loads: one RemoteViews, one Notification and the
 * system NotificationManager, taken from ContextHelper's application context. That context must be
 * available before the class is first touched. showNotificaion posts the notification under id 2.
 * updateProgress rewrites the bar and percent text and reposts under the same id, so the entry is
 * replaced rather than added. closeNotification removes it.
 */
package com.evsavex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evsavex.musicplayer.MainActivity;
import com.evsavex.musicplayer.R;

/**
 * 这个类用于显示通知进度条升级更新显示;
 */
public class UpdateProgressNotificaion {
	private static int updateNotificationId = 2; // 升级通知的ID
	private static Context context = ContextHelper.getApplicationContext();// 利用Application获取Context
	private static final RemoteViews views = new RemoteViews(
			context.getPackageName(), R.layout.notification_update);// 自定义的通知栏处理类
	private static final Notification status = new Notification();
	private static final NotificationManager notificationManager = (NotificationManager) ContextHelper
			.getApplicationContext().getSystemService(
					Context.NOTIFICATION_SERVICE);
	static {
		status.icon = R.drawable.app_logo;
		// FLAG_ONGOING_EVENT keeps the entry from being swiped away, so closeNotification is the
		// way to remove it.
		status.flags |= Notification.FLAG_ONGOING_EVENT;
	}

	/**
	 * 显示升级更新进度提示器
	 */
	public static void showNotificaion() {
		status.contentView = views;
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.app_logo;
		status.priority = Notification.PRIORITY_DEFAULT; // 设置显示的程度
		// 点击通知打开主界面
		status.contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),// MainActivity指的是主界面类名
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(updateNotificationId, status);
	}

	/**
	 * 关闭Notification提示器
	 */
	public static void closeNotification() {
		notificationManager.cancel(updateNotificationId);
	}

	/**
	 * 更新下载的进度
	 */
	public static void updateProgress(int total, int progress) {
		// 设置进度条的总长度，当前值，是否为模糊进度条
		views.setProgressBar(R.id.update_progress, total, progress, false);
		// 显示已经下载的百分比
		views.setTextViewText(R.id.tv_download_percent,
				String.format("已下载:%d%%", progress * 100 / total));
		// The percent text above uses integer division and truncates. For example, total 2048 and
		// progress 512 gives 512*100/2048 = 25.
		status.contentView = views;
		notificationManager.notify(updateNotificationId, status);
	}
}
