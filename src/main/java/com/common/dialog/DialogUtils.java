/*
 * Builds a blank AlertDialog, shows it, and makes the caller's view the whole content of its
 * window.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class DialogUtils {

	/**
	 * 创建并显示以view为内容的对话框
	 * <p>
	 * Shown before the content is set, or AlertDialog's own layout replaces the view on first
	 * show.
	 */
	public static AlertDialog createDialog(Context context, View view) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		// The dialog comes back already showing; callers dismiss it themselves.
		return dialog;
	}
}
