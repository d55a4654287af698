/*
 * Single callback carrying the errorFlg boolean once domain data has been fetched.
 */
package com.common.interfaces;

public interface OnDomainGetDataCallBackListenner {
	abstract void callBack(boolean errorFlg);
}
