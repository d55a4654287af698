/*
 * Reports whether the device runs below API level 16 (Jelly Bean).
 */
package com.common;

import android.os.Build;

/**
 * <ul>
 * <i>Android新老版本更替判断类</i>
 */
public class UserSDKHandler {

	public static boolean isLessThanMinSdkVersion() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}
}
