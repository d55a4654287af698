/*
 * Exposes the device manufacturer, model and OS release, read from Build once when the class
 * loads.
 */
package com.common;

import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * <ul>
 * <i>获取手机信息类</i>
 */
public class UserPhoneUtil {
	private static final String PHONE_NAME = Build.MANUFACTURER;// MANUFACTURER 手机厂商，:htc
	private static final String PHONE_CODE = Build.MODEL;// 手机型号HTC A9191
	private static final String PHONE_VERSION = android.os.Build.VERSION.RELEASE;// 手机系统版本，如4.0.3
	static TelephonyManager tm;

	public static String getPhoneName() {
		return PHONE_NAME;
	}

	public static String getPhoneVersionRelease() {
		return PHONE_VERSION;
	}

	public static String getPhoneString() {

		// Yields a query-string fragment such as &product=X&phone=Y&version=4.0.3, with the values
		// joined as is and not URL-encoded.
		return "&product=" + PHONE_NAME + "&phone=" + PHONE_CODE + "&version="
				+ PHONE_VERSION;
	}

}
