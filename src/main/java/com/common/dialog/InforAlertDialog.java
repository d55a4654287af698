/*
 * Shows a one-button information dialog at once, from the dialog_common_yes layout with a title,
 * body text and icon. The OK button dismisses by default, and setButtonClickListener replaces that
 * behaviour. Setters fill the views after the dialog is already visible.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;

/**
 * 普通的信息提示对话框
 * 
 */
public class InforAlertDialog {
	AlertDialog dialog;
	TextView tv_ok;
	TextView tv_title;
	TextView tv_content;
	Context mContext;
    ImageView img_icon;
	public InforAlertDialog(Context context) {
		if(mContext!=null&&mContext.equals(context)){
			dialog.show();
		}else{
			mContext=context;
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			Window window = dialog.getWindow();
			// The content view is set after show(), and the views below are found in that layout.
			window.setContentView(R.layout.dialog_common_yes);
			tv_title=(TextView) window.findViewById(R.id.tv_common_dialog_title);
			tv_content=(TextView) window.findViewById(R.id.tv_common_dialog_content);
			tv_ok=(TextView) window.findViewById(R.id.tv_common_dialog_ok);
			img_icon=(ImageView) window.findViewById(R.id.common_dialog_icon);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	/**
	 * Replaces the default dismiss, so the new listener must dismiss itself if the dialog should
	 * close.
	 */
	public void setButtonClickListener(View.OnClickListener listener) {
		tv_ok.setOnClickListener(listener);
	}
	public void setButtonText(String name) {
		tv_ok.setText( name);
	}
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
	
	/**
	 * A Spanned keeps its text styling, unlike the String overload.
	 */
	public void setContent(Spanned content) {
		tv_content.setText(content);
	}
}
