package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms the app shares to.
 */
public enum SHARE_MEDIA {
	/**
	 * The SDK's enum has many more platforms.
	 */
	QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, SINA, FACEBOOK
}
