package com.evsavex.common;

/**
 * 用户授权相关的常量.
 */
public class UserPwdEncypt {
	
	/**用户授权的密钥*/
	public final static String USER_TICKT_KEY = "USER_TICKET_KEY_PLACEHOLDER";
	
}
