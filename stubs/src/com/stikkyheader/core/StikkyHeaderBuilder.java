package com.stikkyheader.core;

import android.view.View;
import android.widget.ListView;

/**
 * Stands in for the StikkyHeader library's StikkyHeaderBuilder, which is no longer served: sticks
 * a header view, laid out over the top of a ListView, to that list (see StikkyHeaderListView).
 */
public class StikkyHeaderBuilder {
	private final ListView listView;
	private View header;
	private int minHeightHeader;

	private StikkyHeaderBuilder(ListView listView) {
		this.listView = listView;
	}

	public static StikkyHeaderBuilder stickTo(ListView listView) {
		return new StikkyHeaderBuilder(listView);
	}

	public StikkyHeaderBuilder setHeader(View header) {
		this.header = header;
		return this;
	}

	/** The pixels of the header that stay in sight however far the list scrolls. */
	public StikkyHeaderBuilder minHeightHeader(int minHeightHeader) {
		this.minHeightHeader = minHeightHeader;
		return this;
	}

	public StikkyHeaderListView build() {
		return new StikkyHeaderListView(listView, header, minHeightHeader);
	}
}
