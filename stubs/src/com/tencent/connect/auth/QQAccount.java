package com.tencent.connect.auth;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Part of the Tencent open SDK stand-in: the one QQ account this device holds (keys openid,
 * access_token, nickname, gender, province, city), read in UTF-8 from the file named by the system
 * property qq.account.file, by default stubs/qq-account.properties under the working directory.
 */
public class QQAccount {

	/**
	 * Answers the listener with ret 0 and the given keys of the account, after signing the token in
	 * with it when one is given; an unreadable account file is answered with an error.
	 */
	public static void answer(IUiListener listener, QQToken signIn, String... keys) {
		try {
			Properties account = new Properties();
			String path = System.getProperty("qq.account.file", "stubs/qq-account.properties");
			try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				account.load(reader);
			}
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			for (String key : keys) {
				response.put(key, account.getProperty(key));
			}
			if (signIn != null) {
				signIn.set(account.getProperty("openid"), account.getProperty("access_token"));
			}
			listener.onComplete(response);
		} catch (IOException | JSONException e) {
			listener.onError(new UiError("读取QQ账号出错"));
		}
	}
}
