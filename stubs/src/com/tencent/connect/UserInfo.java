package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQAccount;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the Tencent open SDK's UserInfo: answers with the profile of the device's one QQ
 * account (see QQAccount), without the network.
 */
public class UserInfo {

	/**
	 * Both arguments are ignored here, while the SDK sends its request with this token.
	 */
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		QQAccount.answer(listener, null, "nickname", "gender", "province", "city");
	}
}
