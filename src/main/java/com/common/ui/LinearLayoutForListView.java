/*
 * Builds a vertical stack of the adapter's row views, so a list can sit inside a ScrollView.
 */
package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用于ScrollView中的列表
 * <p>
 * Lays out one child per adapter row, top to bottom, without scrolling or recycling of its own.
 * Each setAdapter call rebuilds the rows; later changes of the adapter's data show only after the
 * next call. The adapters set their own click listeners on the rows.
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// With no view to reuse, the adapter builds a new view for every row, using this
			// layout as the parent.
			addView(adapter.getView(i, null, this));
		}
	}
}
