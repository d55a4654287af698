package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SocializeConfig: the stand-in shows no toasts of its own, so
 * closeToast has nothing to turn off.
 */
public class SocializeConfig {

	public void closeToast() {
	}
}
