/*
 * Shows or hides the soft keyboard for a given view, using the input method service looked up from
 * the context.
 */
package com.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class IMEUtil {

	public static void hideIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token selects the window whose keyboard is closed.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus comes first, because the keyboard opens for the focused view.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
