/*
 * Shows a full-width text entry dialog at the screen bottom with a send icon, and asks for the
 * soft keyboard to stay visible. Callers attach the send listener, read the typed text with
 * getInputContent, then call closeDialog. Tapping outside also closes it.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsavex.musicplayer.R;

/**
 * 提交消息对话框
 * 
 */
public class PostmessageDialog {
	AlertDialog dialog;
	ImageView imgSend;
	EditText etMsg;
	Context mcontext;
	public PostmessageDialog(Context context) {
		this.mcontext=context;
		dialog = new AlertDialog.Builder(context).create();
		// Touching outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_postmsg);
		WindowManager.LayoutParams params=window.getAttributes();
		params.width=WindowManager.LayoutParams.FILL_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		params.softInputMode=WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		// Assignment replaces every existing window flag with only dim-behind; dimAmount 0.5 sets
		// half dimming.
		params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount=0.5f;
		etMsg=(EditText)window.findViewById(R.id.et_content);
		imgSend=(ImageView) window.findViewById(R.id.img_send);
		// The edited attributes are applied here, before gravity is set.
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * 设置发送按钮点击监听器
	 * @param listener
	 */
   public void setSendBtnClick(View.OnClickListener listener) {
	    // Only one listener is held; a later call replaces the earlier one.
	    imgSend.setOnClickListener(listener);
   }
   
	/**
	 * 设置EditText提示文字
	 * 
	 * @param hint
	 */
	public void setEditHintText(String hint){
		etMsg.setHint(hint);
	}
	/**
	 * 获取输入内容
	 * @return
	 */
	public String getInputContent(){
		// Returns the text as typed, an empty string when nothing was entered.
		return etMsg.getText().toString();
	}
   
	public void closeDialog() {
		dialog.dismiss();
	}
}
