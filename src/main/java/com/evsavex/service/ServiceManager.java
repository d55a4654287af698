/*
 * Starts MusicPlayerService with an explicit Intent; starting a service that is already running
 * only delivers another start command.
 */
package com.evsavex.service;

import android.content.Context;
import android.content.Intent;

/**
 * 后台服务管理
 */
public class ServiceManager {

	/**
	 * 启动音乐播放服务
	 */
	public static void startMusicPlayService(Context context) {
		context.startService(new Intent(context, MusicPlayerService.class));
	}
}
