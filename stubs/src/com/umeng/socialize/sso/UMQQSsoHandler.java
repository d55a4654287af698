package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng social SDK's UMQQSsoHandler, the QQ sign-on handler: the stand-in share
 * service needs no handler, so adding it changes nothing.
 */
public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
