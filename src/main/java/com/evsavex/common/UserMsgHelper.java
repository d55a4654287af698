/*
 * Posts a comment or reply to the server and sets up the dialog that collects it.
 * showReplayMsgDialog fills a UserMsgs from an optional message map; a null map starts a top-level
 * message to ownerid. It wires the dialog's send button to check the length and then call
 * sendMsgToServer, which appends the logged-in user's identity and posts asynchronously. The
 * response closes the loading box and, on success, the input dialog, then invokes the caller's
 * listener.
 */
package com.evsavex.common;

import android.content.Context;
import android.view.View;

import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.PostmessageDialog;
import com.common.interfaces.OnSuccessCallBackListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.UserMsgs;

import java.util.Map;

public class UserMsgHelper {

	/**
	 * 方法说明 : 发送一条消息到Web服务器
	 * @param context
	 * @param msg
	 * @param callBackHanler
	 */
	public static void sendMsgToServer(Context context, UserMsgs msg,HttpCallBackHanler callBackHanler) {
		HttpParamCollections param = new HttpParamCollections();
		param.addParams("m", "ab");
		param.addParams("oid",msg.getOwnerId());
		param.addParams("rid", msg.getReciveId());
		param.addParams("pid", msg.getId());
		param.addParams("content", msg.getContent());
		param.addParams("did", msg.getDeviceType());
		String urlStr = "https://app.musicplayer.example/handle/ProcessHandle.ashx";
		// The request parameters are followed by the uid, username and ticket fragment, which is
		// empty when no user is logged in.
		String p = param.getParamsString()+"&"+UserAuthUtil.getLoginedUserIdentify();
		//发送评论消息到服务端
		HttpUtils.doPostAsyn(context, urlStr, p, callBackHanler);
	}
	/**
	 * 显示评论回复对话框
	 */
	public static void showReplayMsgDialog(final Context context,
			final Map<String, Object> msgItemMap, final int ownerid,
			final OnSuccessCallBackListener callBackHanler) {
		final PostmessageDialog dialog = new PostmessageDialog(context);
		final UserMsgs msgs = new UserMsgs();
		msgs.setOwnerId(ownerid);
		// With no map, the thread id is 0 and the recipient is the owner.
		if (msgItemMap == null) {
			msgs.setId(0);
		} else {
			dialog.setEditHintText("回复:"+ msgItemMap.get("nickname").toString());
			// Replies attach to the top message: a positive parentid is used as is, otherwise the
			// message's own id. Example: parentid 0 and id 57 give 57, and parentid 12 gives 12.
			int id = Integer.parseInt(msgItemMap.get("parentid").toString());
			if (id <= 0) {
				id = Integer.parseInt(msgItemMap.get("id").toString());
			}
			msgs.setId(id);
		}
		// Callers must ensure a user is logged in, since getLoginedUser returns null otherwise.
		msgs.setUserId(UserAuthUtil.getLoginedUser().getId());
		msgs.setReciveId(msgItemMap != null ? Integer.parseInt(msgItemMap.get("uid").toString()): ownerid);
		msgs.setDeviceType(CommonEnum.DeviceTypeEnum.Android.value());
		dialog.setSendBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msgInput = dialog.getInputContent();
				// The 5 to 200 character limit applies to the trimmed text, but the untrimmed
				// input is what gets sent.
				if (msgInput.trim().length() < 5 || msgInput.trim().length() > 200) {
					ToastUtil.showToast("留言内容长度5-200个字符");
				} else {
					msgs.setContent(msgInput);
					// Both callbacks close this loading box whatever the outcome.
					final CustomLoadingDialog box = new CustomLoadingDialog(context);  
					sendMsgToServer(context,msgs, new HttpCallBackHanler() {
						@Override
						public void onErrorCallBack(
								HttpErrorType errorType,
								String msg, String url) {
							box.closeDialog();
							ToastUtil.showToast(msg);
						}
						@Override
						public void onRequestCompleteCallBack(HttpContentEntity entity) {
							box.closeDialog();
							// On a reported failure the input dialog stays open with its text, so
							// the user can send again.
							if (entity.isSuccessed()) {
								dialog.closeDialog();
								ToastUtil.showToast(entity.getContentMsg());
								callBackHanler.callBack();
							}else{
								ToastUtil.showToast(entity.getContentMsg());
							}
						}
					});
				}
			}
		});
	}
}
