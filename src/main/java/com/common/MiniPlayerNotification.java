/*
 * Keeps one ongoing notification with player controls. The constructor builds a RemoteViews
 * layout, wires its buttons to broadcasts and posts it under MINI_PLAYER_NOTIFICAION_ID. Each
 * setter edits the same views and re-posts under that id, which replaces the shown notification in
 * place. isPlayingMusic mirrors which of the pause and play buttons is visible. All setters mutate
 * the shared views and status built by the constructor.
 */
package com.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.musicplayer.MainActivity;
import com.evsavex.musicplayer.R;

public class MiniPlayerNotification {
    public    static final int MINI_PLAYER_NOTIFICAION_ID=1;
    /**
     * This starts as true, so a first setPlayState(true) changes nothing. The layout's own
     * visibility for the two buttons stays in effect until the first false.
     */
    boolean   isPlayingMusic=true;//默认为播放状态
    /**
     * Request code for the next PendingIntent. It is bumped once per button, so the constructor's
     * order gives next 1, pause 2, play 3 and exit 4.
     */
    int    currentId=1;
	private NotificationManager notificationManager;  
	private RemoteViews views;
	private Notification status;
	public MiniPlayerNotification(Context context,String title,String userName) 
	{
		notificationManager= (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(context.getPackageName(), R.layout.notification_player);
		views.setTextViewText(R.id.tv_musicname, title);
	    views.setTextViewText(R.id.tv_username, userName);
	    status= new Notification();
	    views.setOnClickPendingIntent(R.id.img_notifi_next, startPlayNext(context));
	    views.setOnClickPendingIntent(R.id.img_notifi_pause, pausePlaying(context));
	    views.setOnClickPendingIntent(R.id.img_notifi_play, startPlaying(context));
	    views.setOnClickPendingIntent(R.id.img_notifi_exit, exitApp(context));
	    status.contentView = views;
		// The ongoing flag keeps the notification from being swiped away.
		status.flags |= Notification.FLAG_ONGOING_EVENT;  
		status.icon = R.drawable.app_logo;  
		// The priority field exists only from API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			status.priority = Notification.PRIORITY_MAX;
		}
		// Tapping the notification body opens MainActivity with request code 0, which is distinct
		// from the button codes.
		status.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT); 
		notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
	}
	public void setPlayInfor(String title,String nickName)
	{
		views.setTextViewText(R.id.tv_musicname, title);
	    views.setTextViewText(R.id.tv_username, nickName);
	    views.setImageViewResource(R.id.noticePlayer_icon, R.drawable.app_logo);
	    views.setViewVisibility(R.id.miniNoticePlayer_icon,View.GONE);
	    // Showing a new track always switches to the pause button, marking the player as playing.
	    setPlayState(true);
	    status.contentView = views;
		notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
	}
	public void setPlayTime(String timeString)
	{
		views.setTextViewText(R.id.tv_time, timeString);
		status.contentView = views;
		notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
	}
	/**
	 * The context argument is unused, and nothing happens if the manager is null.
	 */
	public void cancelMiniPlayer(Context context)
	{
		if(notificationManager!=null)
		{
			notificationManager.cancel(MINI_PLAYER_NOTIFICAION_ID);
		}
	}
	public Notification getMiniPlayerNotification()
	{
		return status;
	}
	public void setPlayIcon(Bitmap bitmap)
	{
		views.setImageViewBitmap(R.id.noticePlayer_icon, bitmap);
		// The bitmap also reveals the mini icon; showDefaultIcon reverses both.
		views.setViewVisibility(R.id.miniNoticePlayer_icon, View.VISIBLE);
		status.contentView = views;
		notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
	}
	public void showDefaultIcon()
	{
		views.setImageViewResource(R.id.noticePlayer_icon, R.drawable.app_logo);
	    views.setViewVisibility(R.id.miniNoticePlayer_icon,View.GONE);
	    status.contentView = views;
	    notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
	}
	public void setPlayState(boolean state)
	{
		// Only a real change of state re-posts the notification.
		if(isPlayingMusic!=state)
		{
			isPlayingMusic=state;
			if(state)
			{
				views.setViewVisibility(R.id.img_notifi_pause, View.VISIBLE);
			    views.setViewVisibility(R.id.img_notifi_play, View.GONE);
			}
			else
			{
				views.setViewVisibility(R.id.img_notifi_pause, View.GONE);
			    views.setViewVisibility(R.id.img_notifi_play, View.VISIBLE);
			}
			status.contentView = views;
			notificationManager.notify(MINI_PLAYER_NOTIFICAION_ID, status);
		}
	}
	private PendingIntent startPlaying(Context context)
	{
		Intent playIntent= new Intent("com.common.action.Y2002DJ_UI_BROADCAST");
		playIntent.putExtra("msg", CommonEnum.MusicControlEnum.PLAY.toString());
		// The play and pause intents share an action and differ only in extras, which
		// PendingIntent matching ignores. With one request code, FLAG_UPDATE_CURRENT would merge
		// them into one PendingIntent carrying the last extras, so the distinct codes keep each
		// button's message.
		return PendingIntent.getBroadcast(context, currentId++, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	private PendingIntent pausePlaying(Context context)
	{
		Intent playIntent= new Intent("com.common.action.Y2002DJ_UI_BROADCAST");
		playIntent.putExtra("msg", CommonEnum.MusicControlEnum.PAUSE.toString());
		return PendingIntent.getBroadcast(context, currentId++, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	private PendingIntent exitApp(Context context)
	{
		Intent playIntent= new Intent("com.common.action.Y2002DJ_APP_CONTROL_BROADCAST");
		playIntent.putExtra("msg", CommonEnum.AppControlEnum.EXIT.toString());
		return PendingIntent.getBroadcast(context, currentId++, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	private PendingIntent startPlayNext(Context context)
	{
		Intent playIntent= new Intent("com.common.action.Y2002DJ_MUSIC_SERVICE_BROADCAST");
		playIntent.putExtra("msg", CommonEnum.PlayMsgType.PLAY_NEXT.toString());
		return PendingIntent.getBroadcast(context, currentId++, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
}
