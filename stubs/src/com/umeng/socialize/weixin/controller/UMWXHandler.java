package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's UMWXHandler: the Weixin (and Weixin circle) handler; the
 * stand-in share service needs no handler, so these calls change nothing.
 */
public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean isCircle) {
	}

	public void addToSocialSDK() {
	}
}
