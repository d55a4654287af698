/*
 * Single-method hook, onRetry, for repeating an action after an error.
 */
package com.common.interfaces;

public interface IOnErrorRetry {
	public abstract void onRetry();
}
