/*
 * Hook for work that runs first at program start; onCallEarliest may throw any Exception.
 */
package com.common.interfaces;

/**
 * 表示需要在程序运行时最先要调用的方法 <br>
 * 
 * 
 */
public interface ICallEarliest<T> {

	public void onCallEarliest() throws Exception;

}
