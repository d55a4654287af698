package com.common.interfaces;

/**
 * sessionStr may be null even when result is true, so check it first.
 */
public interface ILoginResultListener {

	/**
	 * 
	 * @param result
	 *            登录的结果
	 * @param sessionStr
	 *            该次登录的session，即自定义cookie，如果无session返回null
	 */
	public void callback(boolean result, String sessionStr);

}
