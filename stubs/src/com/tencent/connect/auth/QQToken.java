package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent open SDK's QQToken: the signed-in account's openid and access token.
 */
public class QQToken {
	private String openId;
	private String accessToken;

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	void set(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	boolean isSessionValid() {
		// Unlike the SDK's check, this one tests only for null and has no expiry.
		return openId != null && accessToken != null;
	}
}
