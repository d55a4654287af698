package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig: the setting is accepted and changes
 * nothing.
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean isEncrypt) {
	}
}
