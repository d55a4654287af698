package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: every call is accepted, nothing is sent or
 * kept.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean isOpen) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onKillProcess(Context context) {
	}
}
