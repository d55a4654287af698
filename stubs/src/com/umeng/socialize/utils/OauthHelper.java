package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Umeng social SDK's OauthHelper: a platform counts as authorized once
 * UMSocialService.doOauthVerify has run for it in this process.
 */
public class OauthHelper {
	/**
	 * This set is held only in memory and empties with the process, while the SDK keeps
	 * authorization across runs.
	 */
	private static final Set<SHARE_MEDIA> authenticated = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return authenticated.contains(platform);
	}

	public static synchronized void setAuthenticated(SHARE_MEDIA platform) {
		authenticated.add(platform);
	}
}
