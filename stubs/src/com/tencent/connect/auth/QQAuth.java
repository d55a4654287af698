package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the Tencent open SDK's QQAuth: login signs in at once with the device's one QQ
 * account (see QQAccount), without the QQ app or the network; the session stays valid until logout.
 */
public class QQAuth {
	private final QQToken token = new QQToken();

	/**
	 * The appId is ignored here, while the SDK uses it to identify the app.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.set(null, null);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		QQAccount.answer(listener, token, "openid", "access_token");
	}

	public QQToken getQQToken() {
		return token;
	}
}
