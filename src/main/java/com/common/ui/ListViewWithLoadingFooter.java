/*
 * Extends ListView with page-by-page loading and passes every scroll event on to an optional
 * outside listener. When the first adapter holds a full page, setAdapter adds a "load more" footer
 * and registers its own scroll listener; once the list comes to rest at the bottom, the page
 * listener is asked for the current page index. The caller reports back through onPageFinished,
 * which advances the page or marks the end, or through onErrorHappend, which turns the footer into
 * a tap-to-retry prompt. Shared flags keep one request from being sent twice.
 */
package com.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.interfaces.OnPageScrollListener;

public class ListViewWithLoadingFooter extends ListView {
	private static final String TAG = "ListViewWithLoadingFooter";
	View headerView;
	View footerView;
	View loadindFooterView;

	/**
	 * Use this to observe scrolling, since scrollListener hands every callback on to it; calling
	 * setOnScrollListener directly would replace the paging listener, because a list holds only
	 * one.
	 */
	public void setScrollListener(OnScrollListener onListener) {
		this.onScrollListener = onListener;
	}

	private Context context;

	// 加载数据时的提示信息
	private TextView tvTips;
	// 加载数据时的进度条
	private ProgressBar loadingBar;

	private int pageSize = 20;
	private int pageIndex = 1;

	private OnPageScrollListener listener;
	OnScrollListener onScrollListener;

	private boolean IsAddLoadView = false;// 是否添加了加载更多提示
	private boolean hasMoreData = false;// 是否还有更多数据
	private boolean IsGettingData = false;// 是否正在加载数据
	private boolean IsScrollToLast = false;// 是否滑动到底部
	private boolean IsErrorOccured = false;// 是否发生加载错误
	private boolean IsAddBlankFooter = true;// 是否添加底部空白项

	// 监听列表滑动的监听器
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}

			// 滑动停止在底部时加载下一页
			if (hasMoreData && IsScrollToLast && !IsGettingData &&
					!IsErrorOccured && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
				Log.i(TAG, "加载更多数据,第" + pageIndex + "页");
				IsGettingData = true;
				if (listener != null) {
					listener.onPageScrolled(pageIndex);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last visible row is the last item, e.g. first 30, 8 visible, 38 in
			// total; computed before the outside listener is called.
			IsScrollToLast = totalItemCount == (firstVisibleItem + visibleItemCount);
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
	};

	public ListViewWithLoadingFooter(Context context, AttributeSet attrs) {
		// The shorter constructors chain into the three-argument one, so the context is stored in
		// one place.
		this(context, attrs, 0);
	}

	public ListViewWithLoadingFooter(Context context) {
		this(context, null);
	}

	public ListViewWithLoadingFooter(Context mContext, AttributeSet attrs, int defStyle) {
		super(mContext, attrs, defStyle);
		this.context = mContext;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Hides the divider drawn above footer views, and reapplies this on each draw.
		setFooterDividersEnabled(false); // 不显示footer之间的分割
	}

	/**
	 * 设置每页显示的个数
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置当前页索引
	 * @param pageIndex
	 */
	public void setCurrentPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setBlankFooterEnable(boolean isEnable) {
		IsAddBlankFooter = isEnable;
	}

	/**
	 * 添加加载中高度的Footer布局
	 */
	private void addLoadingView() {
		if (loadindFooterView != null) {
			removeFooterView(loadindFooterView);// 在添加前先移除，防止重复添加
		}
		IsAddLoadView = true;
		loadindFooterView = LayoutInflater.from(context).inflate(
				R.layout.common_load_more, this, false);

		addFooterView(loadindFooterView);

		// onPageFinished and onErrorHappend update these two views; they stay null until a loading
		// footer has been added.
		tvTips = (TextView) loadindFooterView.findViewById(R.id.tv_common_load_more);
		loadingBar = (ProgressBar) loadindFooterView
				.findViewById(R.id.bt_common_loading_more_img);
	}

	/**
	 * 添加默认Footer布局
	 */
	private void addCommonFooterView() {
		if (footerView != null) {
			removeFooterView(footerView);
		}
		// Any earlier blank footer is removed either way; a new one is added, not selectable, only
		// if setBlankFooterEnable left it on before setAdapter.
		if (IsAddBlankFooter) {
			footerView = LayoutInflater.from(context).inflate(R.layout.common_footer, this,
					false);

			addFooterView(footerView, null, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each new adapter restarts paging at page 1 and clears pending and error state; a null
		// adapter gets only this reset, and existing footers stay.
		pageIndex = 1;
		hasMoreData = false;
		IsGettingData = false;
		IsErrorOccured = false;
		if (adapter != null) {

			// A full first page means more may follow, e.g. pageSize 20 and 35 items adds the
			// footer and registers scrollListener; with 12 items the footer is removed and this
			// call registers no listener.
			if (adapter != null && adapter.getCount() >= pageSize) {
				addLoadingView();

				hasMoreData = true;
				setOnScrollListener(scrollListener);
			} else {

				if (loadindFooterView != null) {
					removeFooterView(loadindFooterView);
				}
				IsAddLoadView = false;
			}
			addCommonFooterView();
		}

		// Footers are changed before the adapter reaches ListView so the list wraps it together
		// with them.
		super.setAdapter(adapter);
	}

	/**
	 * 设置页码数据加载监听器
	 * @param listener
	 */
	public void setOnPageSrollListener(OnPageScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * 当数据出错时，显示加载失败提示
	 */
	public void onErrorHappend() {

		// An error on page 1 leaves the footer as it is; for later pages, tapping the tip restores
		// the loading look and asks the listener for the same pageIndex again.
		if (pageIndex != 1) {// 如果不是第一次加载，显示加载失败提示
			IsErrorOccured = true;
			IsGettingData = false;

			loadingBar.setVisibility(View.GONE);
			tvTips.setText(R.string.common_loading_data_error);
			tvTips.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingBar.setVisibility(View.VISIBLE);
					tvTips.setText(R.string.common_loading_data);
					tvTips.setOnClickListener(null);
					IsGettingData = true;
					IsErrorOccured = false;
					listener.onPageScrolled(pageIndex);
				}
			});
		}
	}

	/**
	 * 当一页数据加载结束时，设置pageIndex，并进行其它操作
	 * @param dataSize 当前页加载的数据数 
	 */
	public void onPageFinished(int dataSize) {

		// 加载完后重置状态
		IsGettingData = false;
		// Cleared so the list must scroll to the bottom again before another page is requested.
		IsScrollToLast = false;

		// A full page moves to the next index, e.g. 20 items with pageSize 20 makes pageIndex 2; 7
		// items ends paging and, if the loading footer exists, shows the no-more-data text.
		if (dataSize >= pageSize) {
			pageIndex++;
		} else {

			hasMoreData = false;
			if (IsAddLoadView) {
				tvTips.setText(R.string.common_loading_nomore_data);
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	TouchTransferLinearLayout.OnTranferTouchListener touchListener;

	public void setOnTouchEventReleasedListener(TouchTransferLinearLayout.OnTranferTouchListener listener) {
		touchListener = listener;
	}

}
