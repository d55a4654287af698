/*
 * Reports the scrolling position and a boxed Boolean named left, which may be null.
 */
package com.common.interfaces;

public interface OnViewScrollingListener {
	public void onScrolling(int pos,Boolean left);
}
