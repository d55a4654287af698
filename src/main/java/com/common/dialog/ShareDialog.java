/*
 * Shows a centred, half-dimmed dialog with a grid of share targets and hands the tapped target to
 * ShareHelper. The static shareIcons list feeds the grid adapter and is read again by the click
 * handler, so a grid position indexes straight into it. setShareControl must be called before any
 * item is tapped, because both click branches read mShareController. Taps on any entry other than
 * FACEBOOK also cast the context to Activity.
 */
package com.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.ShareInforAdapater;
import com.common.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog {
	private AlertDialog dialog;
	private GridView gvShare;
	private UMSocialService mShareController;
	/**
	 * Shared by every dialog instance. Each map holds a SHARE_MEDIA name under target, a label
	 * under title and a drawable id under icon, listed in grid order.
	 */
	private final static List<Map<String, Object>> shareIcons;
	static {
		shareIcons = new ArrayList<Map<String, Object>>();
		Map<String, Object> temp;
		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.QZONE.toString());
		temp.put("title", "QQ空间");
		temp.put("icon", R.drawable.share_btn_logo_qzone);
		shareIcons.add(temp);
		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.WEIXIN_CIRCLE.toString());
		temp.put("title", "微信朋友圈");
		temp.put("icon", R.drawable.share_btn_logo_pyq);
		shareIcons.add(temp);

		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.QQ.toString());
		temp.put("title", "QQ好友");
		temp.put("icon", R.drawable.share_btn_logo_qq);
		shareIcons.add(temp);

		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.WEIXIN.toString());
		temp.put("title", "微信好友");
		temp.put("icon", R.drawable.share_btn_logo_weixin);
		shareIcons.add(temp);

		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.SINA.toString());
		temp.put("title", "新浪微博");
		temp.put("icon", R.drawable.bg_share_sina_nor);
		shareIcons.add(temp);

		// The FACEBOOK entry carries the other-way label and icon. The click handler checks for
		// this constant to call shareWithOtherWay instead of a platform share.
		temp = new HashMap<String, Object>();
		temp.put("target", SHARE_MEDIA.FACEBOOK.toString());
		temp.put("title", "其它方式");
		temp.put("icon", R.drawable.bg_share_more_nor);

		shareIcons.add(temp);
	}

	public ShareDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		// The layout is set on the window only after show(), and the grid is looked up from that
		// window, so the views exist only once the dialog is showing.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.common_share);
		WindowManager.LayoutParams params = window.getAttributes();
		// Plain assignment replaces any flags the window already had with FLAG_DIM_BEHIND alone. A
		// dimAmount of 0.5 darkens the screen behind by half.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);

		gvShare = (GridView) window.findViewById(R.id.gv_share);
		gvShare.setAdapter(new ShareInforAdapater(context, shareIcons));

		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Upper-casing the stored name and passing it to valueOf turns it back into a
				// SHARE_MEDIA constant. A string with no matching constant makes valueOf throw
				// IllegalArgumentException.
				SHARE_MEDIA dEnum = SHARE_MEDIA.valueOf(shareIcons.get(position).get("target").toString()
						.toUpperCase());
				if (dEnum == SHARE_MEDIA.FACEBOOK) {
					ShareHelper.shareWithOtherWay(context, mShareController.getEntity().getShareContent());
				} else {
					ShareHelper.setShareMedia((Activity) context, dEnum);
					ShareHelper.beginToShare(context, mShareController, dEnum, dialog);
				}

			}

		});

	}

	public void closeDialog() {
		dialog.dismiss();
	}

	public void setShareControl(UMSocialService umSocialService) {
		mShareController = umSocialService;

	}
}
