package com.common.interfaces;

/**
 * Has a single method, so a lambda or anonymous class can implement it.
 */
public interface IProcessHttpData {

	/**
	 * 对于网络请求后string数据的处理
	 * 
	 * @param result
	 */
	void processData(String result);

}
