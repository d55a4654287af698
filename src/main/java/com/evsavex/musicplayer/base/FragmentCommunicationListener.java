package com.evsavex.musicplayer.base;

/**
 * 此接口提供一个方法，用于接收数据
 *
 */
public  interface  FragmentCommunicationListener {
	/**
	 * 接口监听方法
	 * @param object 传递的数据
	 * @return
	 */
   public boolean invokeCallBack(Object object);
}
