/*
 * Wraps a social-sharing SDK service. getShareController yields the service with the SDK's own
 * toasts off, setShareMedia registers a sign-on handler for one QQ or WeChat target, and
 * beginToShare posts the prepared content to a platform. For Sina, beginToShare first runs OAuth
 * when the account is not yet authorized and shares only from the auth completion callback; other
 * platforms go straight to shareTo. Progress and results are reported through ToastUtil, and the
 * caller's dialog is dismissed only after a successful post. shareWithOtherWay bypasses the SDK
 * and hands plain text to the system.
 */
package com.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareHelper {

	public static UMSocialService getShareController() {
		UMSocialService mSocialService = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// Turning off SDK toasts leaves the ToastUtil messages in beginToShare and shareTo as the
		// only feedback the user sees.
		mSocialService.getConfig().closeToast();
		return mSocialService;
	}

	/**
	 * 用选择器选择分享的应用，没有指定qq和微信
	 */
	public static void shareWithOtherWay(Context context, String content) {
		// The send intent is started directly, so the system resolves which app that accepts plain
		// text handles it.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");
		context.startActivity(sendIntent);
	}

	public static void setShareMedia(Activity activity, SHARE_MEDIA media) {
		// QQ and QZone use the same Tencent id and key. The two WeChat cases differ only in
		// setToCircle, which targets the timeline instead of a chat. Any other media registers
		// nothing.
		switch (media) {
		case QZONE:
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
					ThirdAppConfig.TECENT_OPEN_ID,
					ThirdAppConfig.TECENT_APP_KEY);
			qZoneSsoHandler.addToSocialSDK();
			break;
		case QQ:
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
					ThirdAppConfig.TECENT_OPEN_ID,
					ThirdAppConfig.TECENT_APP_KEY);
			qqSsoHandler.addToSocialSDK();
			break;

		case WEIXIN:
			UMWXHandler wxHandler = new UMWXHandler(activity,
					ThirdAppConfig.WEIXIN_OPEN_ID,
					ThirdAppConfig.WEIXIN_APP_KEY);
			wxHandler.addToSocialSDK();
			break;
		case WEIXIN_CIRCLE:
			UMWXHandler wxCircleHandler = new UMWXHandler(activity,
					ThirdAppConfig.WEIXIN_OPEN_ID,
					ThirdAppConfig.WEIXIN_APP_KEY);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			break;
		default:
			break;
		}
	}

	// 分享的方法
	public static void beginToShare(final Context context,
			final UMSocialService mService, final SHARE_MEDIA shareMedia,
			final Dialog dialog) {
		// Only Sina is checked for prior authorization. When it is missing, sharing is deferred to
		// onComplete of the OAuth flow, and an error or cancel ends with a toast and no share.
		if (shareMedia == SHARE_MEDIA.SINA
				&& !OauthHelper.isAuthenticated(context, shareMedia)) {
			mService.doOauthVerify(context, shareMedia, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA arg0) {
					ToastUtil.showToast("授权开始");
				}

				@Override
				public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
					ToastUtil.showToast("授权错误");
				}

				@Override
				public void onComplete(Bundle arg0, SHARE_MEDIA arg1) {
					shareTo(context, mService, shareMedia, dialog);
				}

				@Override
				public void onCancel(SHARE_MEDIA arg0) {
					ToastUtil.showToast("授权取消");
				}
			});
		} else {
			shareTo(context, mService, shareMedia, dialog);
		}
	}

	private static void shareTo(final Context context,
			final UMSocialService mService, final SHARE_MEDIA shareMedia,
			final Dialog dialog) {
		mService.directShare(context, shareMedia, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				ToastUtil.showToast("开始分享");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {

				// 200 means posted, so it shows a toast and closes the dialog, which must be
				// non-null here. -101 is reported as missing authorization, and any other code
				// gets the generic cancelled-or-too-fast text; in both of those cases the dialog
				// stays open.
				if (eCode == 200) {
					ToastUtil.showToast("分享成功");
					dialog.dismiss();
				} else {
					String eMsg = "取消分享或者分享太快";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					ToastUtil.showToast(eMsg);
				}
			}
		});
	}

}
