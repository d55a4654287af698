/*
 * Opens private preference files by name through the application context and saves editor changes,
 * in the background where the platform allows it.
 */
package com.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evsavex.common.ContextHelper;

/**
 * <ul>
 * <i>共享信息存储工具类</i>
 * <li>初始化Application的Context</li>
 */
public class SharedPreferencesUtil {

	/**
	 * This is resolved once when the class loads, so ContextHelper must already hold the context
	 * before this class is first used.
	 */
	private static final Context context = ContextHelper
			.getApplicationContext();

	public static SharedPreferences.Editor getSharedPreferencesEditor(
			String fileName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit();
	}

	public static SharedPreferences getSharedPreferences(String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	public static boolean commitChanges(SharedPreferences.Editor editor) {
		boolean result = false;
		// From API 9 up, apply writes in the background, so true only means the change was queued;
		// at API 8 or lower, commit blocks and returns the real result.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			editor.apply();
			result = true;
		} else {
			result = editor.commit();
		}
		return result;
	}
}
