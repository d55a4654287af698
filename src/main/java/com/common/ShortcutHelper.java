/*
 * Asks the launcher once to add a home-screen shortcut that starts the app. It then marks the
 * request in the app settings, so later calls stop at the check.
 */
package com.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.entity.AppConstants;
import com.evsavex.musicplayer.R;

/**
 * 桌面快捷方式
 */
public class ShortcutHelper {

	static final String SHORTCUT_CREATED = "shortcut_created";

	/**
	 * 请求桌面创建启动应用的快捷方式,只请求一次,结果记在应用设定里
	 * @param context
	 */
	public static void createSystemShortCut(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				AppConstants.common.APP_SETTINGS, Context.MODE_PRIVATE);
		// The flag is set after the first request, so every later call returns here without
		// sending another broadcast.
		if (settings.getBoolean(SHORTCUT_CREATED, false)) {
			return;
		}
		// 应用的启动界面MainActivity
		Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());

		// The name, icon and launch intent go to the launcher as extras of this broadcast. No
		// result comes back, so the flag below is set whether or not a shortcut actually appeared.
		Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.app_logo));
		addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
		context.sendBroadcast(addShortCut);

		SharedPreferencesUtil.commitChanges(settings.edit().putBoolean(SHORTCUT_CREATED, true));
		ToastUtil.showToast(R.string.shortcut_create_tip);
	}
}
