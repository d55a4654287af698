package com.stikkyheader.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stands in for the StikkyHeader library's StikkyHeaderListView, which is no longer served. The
 * list gets a blank header as high as the header view, so its rows start below it; as the list
 * scrolls, the header view moves up with it (translationY) until only minHeightHeader pixels show.
 * The list's scroll listener is taken here; the one set with setOnScrollListener gets every event.
 */
public class StikkyHeaderListView {
	private final ListView listView;
	private final View header;
	private final int minHeightHeader;
	private final View spacer;
	private AbsListView.OnScrollListener onScrollListener;

	StikkyHeaderListView(ListView listView, View header, int minHeightHeader) {
		this.listView = listView;
		this.header = header;
		this.minHeightHeader = minHeightHeader;
		// The blank header takes the header view's measured height, which the parent has by the
		// time the list lays out its rows; a later change of that height lays it out again.
		spacer = new View(listView.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
						header.getMeasuredHeight());
			}
		};
		listView.addHeaderView(spacer, null, false);
		header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (spacer.getHeight() != bottom - top) {
					spacer.requestLayout();
				}
				moveHeader();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				moveHeader();
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private void moveHeader() {
		// Once the blank header has left the list, the header view is as far up as it goes.
		int scrolled = Integer.MAX_VALUE;
		if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) == spacer) {
			scrolled = listView.getPaddingTop() - spacer.getTop();
		}
		int most = Math.max(0, header.getHeight() - minHeightHeader);
		header.setTranslationY(-Math.min(Math.max(0, scrolled), most));
	}
}
