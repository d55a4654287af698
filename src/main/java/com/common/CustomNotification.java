/*
 * Builds one status-bar notification that opens MainActivity when tapped, using the app icon, the
 * default sound and the given title and text. The constructor prepares it, showNotice posts it and
 * cancelNotification removes it, all under one fixed id.
 */
package com.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evsavex.common.ContextHelper;
import com.evsavex.musicplayer.MainActivity;
import com.evsavex.musicplayer.R;

//客户端通知栏本地通知简单实现
public class CustomNotification {

	private NotificationManager notificationManager;
	private Notification notification;
	
	/**
	 * The title is used twice, as the ticker text and as the content title. The manager comes from
	 * the application context, while the tap intent uses the context passed in.
	 */
	public CustomNotification(Context context,String title,String tips){
		//取得NotificationManager引用
        notificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        //点击通知事项后的intent
        Intent intent = new Intent(context, MainActivity.class);
         
        // Request code 0 with FLAG_UPDATE_CURRENT makes every instance reuse one PendingIntent for
        // MainActivity and update it in place rather than create another.
        PendingIntent contentIntent =  PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification = new Notification();
        //设置图标
        notification.icon = R.drawable.app_logo;
        //设置status bar上显示的提示文字
        notification.tickerText = title;
        //使用系统默认声音
        notification.defaults=Notification.DEFAULT_SOUND;
        notification.setLatestEventInfo(context, title, tips, contentIntent);
	  
	}
	
	public void showNotice(){
		//所有通知共用同一个id，新通知会替换旧通知
		notificationManager.notify(0, notification);
	}
    //取消通知
	public void cancelNotification(){
		// Because every instance posts under id 0, this removes whichever notification was shown
		// last, even one posted by a different instance.
		notificationManager.cancel(0);
	}

}
