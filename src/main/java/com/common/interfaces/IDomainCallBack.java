/*
 * Told through a boolean flag when domain initialization finishes.
 */
package com.common.interfaces;

public interface IDomainCallBack {
	void domainInitedCallBack(boolean flag);
}
