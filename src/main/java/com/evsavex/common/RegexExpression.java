package com.evsavex.common;

/**常用的正则表达式*/
public class RegexExpression {
	
	/**Email的正则表达示*/
	public static final String REG_USER_EMAIL = "^[\\w_-]+@[\\w_-]+(\\.[\\w_-]+)+$"; 
	
	/**
	 *用户名的正则表达式,必须以字母开头,且包含字母数字_,长度4-20之间
	 */
	public static final String REG_USERNAME ="^[a-zA-Z]{1}[a-zA-Z0-9_]{3,19}$"; 

	/**
	 * 不包含中文的6-20位的密码
	 */
	public static final String REG_USERPWD ="[^\u4e00-\u9fff]{6,20}"; 
	
	
}
