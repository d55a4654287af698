/*
 * Three page callbacks: scroll position with its offsets, scroll state changes, and the newly
 * selected position.
 */
package com.common.interfaces;

public interface OnExtraPageChangeListener {
	public void onExtraPageScrolled(int position, float positionOffset,
			int positionOffsetPixels);

	public void onExtraPageScrollStateChanged(int state);

	public void onExtraPageSelected(int position);
}
