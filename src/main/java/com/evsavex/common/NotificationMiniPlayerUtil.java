/*
 * Keeps one shared MiniPlayerNotification in a static field, created the first time showMiniPlayer
 * runs. That first call also broadcasts its notification to the service. Later calls only refresh
 * the song and nick name. Every other method forwards to the shared helper, and does nothing (or
 * returns null) until showMiniPlayer has created it, so callers must show the player first.
 */
package com.evsavex.common;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.common.CommonUtil;
import com.common.MiniPlayerNotification;

//这个工具类,管理notification的提示器
public class NotificationMiniPlayerUtil {
	/**
	 * closeMiniPlayer does not reset this field, so a showMiniPlayer after closing updates the
	 * existing helper and sends no new broadcast.
	 */
	public static MiniPlayerNotification notificaionHepler; 
	/**
	 * 显示notification播放器控制界面
	 */
	public static void showMiniPlayer(Context context,String songName,String nickName) {
		if(notificaionHepler==null){
			notificaionHepler = new MiniPlayerNotification(context, songName, nickName);
			CommonUtil.sendBroadcastToService(context, notificaionHepler.getMiniPlayerNotification());
		}else{
			notificaionHepler.setPlayInfor(songName, nickName);
		}
	}
	/**
	 * 播放状态改变
	 */
	public static void setPlayState(boolean isPlaying){
		if(notificaionHepler!=null){
			notificaionHepler.setPlayState(isPlaying);
		}
	}
	
	
	/**
	 * 设置播放进度
	 * @param str
	 */
	public static void setCurrentTime(String str){
		if(notificaionHepler!=null){
			notificaionHepler.setPlayTime(str);
		}
	}


	public static void setPlayIcon(Bitmap bitmap) {
		if(notificaionHepler!=null){
			notificaionHepler.setPlayIcon(bitmap);
		}
	}


	public static Notification getMiniPlayerNotification() {
		if(notificaionHepler!=null){
			return notificaionHepler.getMiniPlayerNotification();
		}
		return null;
	}


	public static void showDefaultIcon() {
		if(notificaionHepler!=null){
			notificaionHepler.showDefaultIcon();
		}
	}


	public static void closeMiniPlayer(Context context) {
		if(notificaionHepler!=null){
			notificaionHepler.cancelMiniPlayer(context);
		}
	}
}
