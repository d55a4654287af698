/*
 * Shows a confirm dialog at once, from the dialog_common_yesno layout with title, body, icon, OK
 * and cancel. Cancel dismisses by default, while OK does nothing until setPositiveButtonListener
 * gives it a listener. Texts and icon can be changed after the dialog is visible, since each
 * setter writes straight to its view.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * 普通的带确定与取消的对话框
 * 
 * 
 */
public class MAlertDialog {
	AlertDialog dialog;
	TextView tv_ok;
	TextView tv_title;
	TextView tv_content;
	TextView tv_cancel;
	TextView tv_no;
	Context mContext;
    ImageView img_icon;
	public MAlertDialog(Context context) {
		mContext=context;
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_common_yesno);
		tv_title=(TextView) window.findViewById(R.id.tv_common_dialog_title);
		tv_content=(TextView) window.findViewById(R.id.tv_common_dialog_content);
		tv_ok=(TextView) window.findViewById(R.id.tv_common_dialog_ok);
		tv_cancel=(TextView) window.findViewById(R.id.tv_common_dialog_cancel);
		img_icon=(ImageView) window.findViewById(R.id.common_dialog_icon);
		
		// Default cancel action; setNegtiveButtonListener replaces it, and the replacement must
		// dismiss itself if needed.
		setNegtiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	/**
	 * The only way OK gets an action; without it the tap does nothing and the dialog stays open.
	 */
	public void setPositiveButtonListener(View.OnClickListener listener) {
		tv_ok.setOnClickListener(listener);
	}
	public void setNegtiveButtonListener(View.OnClickListener listener) {
		tv_cancel.setOnClickListener(listener);
	}
	public void setPositiveButtonText(String name) {
		tv_ok.setText(name);
	}
	public void setPositiveButtonText(int resId) {
		tv_ok.setText(resId);
	}
	public void setNegativeButtonText(String name) {
		tv_cancel.setText(name);
	}
	public void setNegativeButtonText(int resId) {
		tv_cancel.setText(resId);
	}
	/**
	 * Sets the image from a drawable resource id.
	 */
	public void setIcon(int resId) {
		img_icon.setImageResource(resId);
	}
	public void setTitle(int resId) {
		tv_title.setText(resId);
	}
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	public void setContent(int resId) {
		tv_content.setText(resId);
	}
	public void dismiss(){
		dialog.dismiss();
	}
	
	public void setContent(String content) {
		tv_content.setText(content);
	}
}
