/*
 * Delivers a result of type T to the implementer through onCallback.
 */
package com.common.interfaces;

public interface ICallback<T> {
	void onCallback(T result);
}
