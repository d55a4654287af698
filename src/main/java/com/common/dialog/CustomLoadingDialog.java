/*
 * Puts a small animated loading icon in a dialog that is on screen as soon as the object is built,
 * and takes it down when asked.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evsavex.musicplayer.R;

/**
 * 加载中对话框
 * <p>
 * Shown at once; a tap outside does not close it, the back key does. closeDialog may come more
 * than once, and also after the activity has gone.
 */
public class CustomLoadingDialog {
	AlertDialog dialog;

	public CustomLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_mask, null);
		// The dialog is already showing when this returns, so the window settings below are
		// applied to a visible dialog.
		dialog = DialogUtils.createDialog(context, view);
		dialog.setCanceledOnTouchOutside(false);
		// the layout draws its own mask, as small as its content
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.img_mask_icon);
		// The icon keeps animating from construction until the dialog is dismissed.
		imgIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_progress));
	}

	public void closeDialog() {
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window went with its activity
		}
	}
}
