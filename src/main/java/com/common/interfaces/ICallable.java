/*
 * Generic task whose call method returns a T without checked exceptions.
 */
package com.common.interfaces;

public interface ICallable<T> {
	T call();
}
