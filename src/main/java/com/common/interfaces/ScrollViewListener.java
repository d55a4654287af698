/*
 * Passes an ObservableScrollView's scroll changes, with new and previous x and y offsets.
 */
package com.common.interfaces;

import com.common.ui.ObservableScrollView;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy);
}
