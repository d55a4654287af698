/*
 * Shows a dialog at once that frames a caller's view between a title and one OK button, using the
 * dialog_common_parent layout. The window content is replaced only after show(), and the child
 * view is added into its container. By default OK dismisses the dialog and detaches the child view
 * so that view can be attached elsewhere later.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * 带自定义内容视图的对话框
 */
public class CommonAlertDialog {
	AlertDialog dialog;
	TextView tv_ok;
	LinearLayout containerLayout;
	TextView tv_title;
	View childView;
	Context context;
	Context mContext;
    ImageView img_icon;
	public CommonAlertDialog(Context context, View childView) {
		this.childView=childView;
	    this.context=context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_common_parent);
		tv_title=(TextView) window.findViewById(R.id.tv_common_dialog_title);
		containerLayout=(LinearLayout) window.findViewById(R.id.common_dialog_content);
		tv_ok=(TextView) window.findViewById(R.id.tv_common_dialog_ok);
		// The child must not already have a parent, or addView throws.
		containerLayout.addView(this.childView);
		// A listener set later replaces this one, so a custom listener has to call dismiss itself.
		setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Adds a further view after the child; dismiss removes only the child, not views added here.
	 */
	public void showCustomAlertDialog(View view) {
		containerLayout.addView(view);
	}
	public void setPositiveButtonListener(View.OnClickListener listener) {
		tv_ok.setOnClickListener(listener);
	}
	public void setPositiveButtonText(String name) {
		tv_ok.setText(name);
	}
	public void setPositiveButtonText(int resId) {
		tv_ok.setText(resId);
	}
	public void setTitle(int resId) {
		tv_title.setText(resId);
	}
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void dismiss(){
		dialog.dismiss();
		containerLayout.removeView(childView);
	}
}
