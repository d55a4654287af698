/*
 * Shows a dialog listing the entries of dltDirList and remembers which one the adapter reports as
 * selected. The OK button does nothing until the caller sets a listener with
 * setOnOkClickedListner, and that listener can read the choice through getSeletedId.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.MusicStoreDirListDataAdapter;
import com.common.interfaces.OnSelectedFinishedListener;

import java.util.List;
import java.util.Map;

public class StoreMusicDialog {
	AlertDialog dialog;
	TextView tvOK, tvCancel;
	ListView lvDirList;
	Context mContext;
	/**
	 * Starts at 0 and keeps the last id passed to the adapter callback, so getSeletedId returns 0
	 * if the user never picks an entry.
	 */
	int selectdId = 0;
	TextView tv;
	OnSelectedFinishedListener mlistener;

	public StoreMusicDialog(Context context, List<Map<String, Object>> dltDirList) {
		dialog = new AlertDialog.Builder(context).create();

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_store);// 为确认框设置内容
		tvOK = (TextView) window.findViewById(R.id.tv_common_dialog_ok);
		tvCancel = (TextView) window.findViewById(R.id.tv_common_dialog_cancel);
		lvDirList = (ListView) window.findViewById(R.id.storeDirListListView);
		MusicStoreDirListDataAdapter adapter = new MusicStoreDirListDataAdapter(context, dltDirList,
				new OnSelectedFinishedListener() {

					@Override
					public void onSeleted(int sid) {
						selectdId = sid;
					}
				});
		lvDirList.setAdapter(adapter);

		// Cancel only dismisses the dialog and leaves selectdId as it was.
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setOnOkClickedListner(View.OnClickListener onClickListener) {
		tvOK.setOnClickListener(onClickListener);
	}

	public int getSeletedId() {
		return selectdId;
	}
}
