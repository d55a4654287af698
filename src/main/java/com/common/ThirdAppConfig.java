/*
 * Holds the WeChat and Tencent app ids and keys that ShareHelper passes to each platform's sign-on
 * handler.
 */
package com.common;

public class ThirdAppConfig {
	// 微信
	public static final String WEIXIN_OPEN_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	public static final String WEIXIN_APP_KEY = "WEIXIN_APP_SECRET_PLACEHOLDER";
	// QQ
	public static final String TECENT_OPEN_ID = "TENCENT_APP_ID_PLACEHOLDER";
	public static final String TECENT_APP_KEY = "TENCENT_APP_KEY_PLACEHOLDER";

}
