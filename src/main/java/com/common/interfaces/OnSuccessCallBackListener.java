/*
 * Parameterless callback, callBack, invoked on success.
 */
package com.common.interfaces;

public interface OnSuccessCallBackListener {
	public abstract void callBack();
}
