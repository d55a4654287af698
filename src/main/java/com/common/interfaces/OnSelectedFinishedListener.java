/*
 * Called with the chosen position when a selection finishes.
 */
package com.common.interfaces;

public interface OnSelectedFinishedListener {
	void onSeleted(int position);
}
