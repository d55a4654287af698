/*
 * Shows a small menu dialog in the top-right corner with two radio-button actions whose labels and
 * visibility the caller can change. Choices reach the caller through the RadioGroup listener set
 * by setMeunItemClickListener. Tapping the container view or touching outside the dialog closes
 * it.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evsavex.musicplayer.R;

public class UserMoreActionDialog {
	private Context mcontext;
	private RadioButton rbFocused, rbBlacked;
	private LinearLayout layout;
	private AlertDialog dialog;
	private RadioGroup rgbMenuGroup;

	public UserMoreActionDialog(Context context) {
		mcontext = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_userindex_pup);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_DIM_BEHIND is set, but with dimAmount 0 the screen behind stays undimmed. The plain
		// assignment also drops any other window flags.
		attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attributes.dimAmount = 0.0f;
		window.setAttributes(attributes);
		window.setGravity(Gravity.RIGHT | Gravity.TOP);
		rbFocused = (RadioButton) window.findViewById(R.id.menu_item_befans);
		rbBlacked = (RadioButton) window.findViewById(R.id.menu_item_blackrooms);
		layout = (LinearLayout) window.findViewById(R.id.dialog_container);
		// A tap on the container itself dismisses the dialog, in addition to touches outside it.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		rgbMenuGroup = (RadioGroup) window.findViewById(R.id.user_popup_meun);
	}

	public void setMeunItemClickListener(RadioGroup.OnCheckedChangeListener listener) {
		rgbMenuGroup.setOnCheckedChangeListener(listener);
	}

	public void setFocusText(int resId) {
		rbFocused.setText(resId);
	}

	public void setBlackedText(int resId) {
		rbBlacked.setText(resId);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden buttons also give up their layout space.
	 */
	public void hideMoreAction() {
		rbFocused.setVisibility(View.GONE);
		rbBlacked.setVisibility(View.GONE);
	}

	public void closeDialog() {
		dialog.dismiss();
	}

}
