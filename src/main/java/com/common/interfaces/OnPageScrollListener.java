/*
 * Notified with the page position when a page scroll occurs.
 */
package com.common.interfaces;

public interface OnPageScrollListener {
	void onPageScrolled(int position);
}
