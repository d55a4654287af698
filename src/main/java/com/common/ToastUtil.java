/*
 * Shows short toasts using a context set once through initToastContext, which must run before any
 * showToast call. Each showToast cancels the toast currently held and builds a new one, so rapid
 * messages do not queue up and only the latest stays on screen. The overloads differ only in
 * taking text or a string resource, with or without a gravity.
 */
package com.common;

import android.content.Context;
import android.widget.Toast;

/**
 * <ul>
 * <i>在UI线程使用Toast工具类</i>
 * <li>使用Toast时要判断当前是否在UI线程，只有在UI线程才能显示Toast</li>
 */
public class ToastUtil {
	private static Toast toast;

	private static Context context;

	public static void initToastContext(Context ct) {
		context = ct;
	}

	public static void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	public static void showToast(String text, int gravity) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		// Gravity is applied with zero x and y offsets.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showToast(int resId, int gravity) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}
		toast.setText(resId);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showToast(int resId) {

		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}
		toast.setText(resId);
		toast.show();

	}

}
