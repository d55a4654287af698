/*
 * Drives paged loading for a list. A footer row shows loading or end-of-data text, and a scroll
 * listener asks the page listener for the next page once the list comes to rest at the bottom. The
 * caller must call initFooter first and install the scroll listener, either automatically through
 * the auto-bind flag or via getScrollListener. After each page the caller reports its row count
 * through onPagingFinished, or calls onErrorHappend on failure. A request fires only when more
 * data is expected, the list is at the bottom, no request is in flight and no error is pending.
 */
package com.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.common.AppConfig;
import com.evsavex.musicplayer.R;
import com.common.interfaces.OnPageScrollListener;

/**
 * 为ListView,GridView 加载更多数据时,为了简化操作,将相关加载更多的操作
 * 统一放入此类管理
 * 
 * 使用说明:
 *  1,初始化时需要调用initFooter()方法，以便初始化Footer信息
 *  2,当ListView滑动到底部时,如果有定义 pageListener的监听并且hasMoreData==true,则会自动
 *    加载更多的数据,并在触发 pageListener 的 onPageScrolled事件。需要在onPageScrolled事件里
 *     调用对应的初始化方法。根据业务需求来。加载完成后,必须调用 onPagingFinished(count)
 *     函数,判断是否还有更多的数据需要加载
 * @see CommonFooterViewUtil
 */
public class AutoGetDataScrollHandler {
    private static final String TAG = "ListViewWithLoadingFooter";

    private int pageSize = 20;
    /**
     * The 1-based page the next request asks for; it advances only when a full page arrives.
     */
    private int pageIndex = 1;
    private boolean isAddedLoadingView = false;
    /**
     * Starts false, so no automatic load happens until onPagingFinished reports a full page.
     */
    private boolean isHasMoreData = false;
    /**
     * Set when a request fires and cleared by onPagingFinished or onErrorHappend, so only one
     * request is in flight at a time.
     */
    private boolean isGettingData = false;
    private boolean isScrollToBottom = false;
    /**
     * While true, scrolling fires nothing and only a tap on the footer retries.
     */
    private boolean isErrorOccured = false;
    private boolean isAutoBindScrollListener = false;
    private Context context;

    View headerView;
    View footerView;
    View loadingView;
    private TextView tvTips;
    private ProgressBar loadingBar;
    private OnPageScrollListener pageListener;
    private AbsListView targetView;
    private GridView targetGridView;
    AbsListView.OnScrollListener mExtraScrollListener;

    private AutoGetDataScrollHandler() {

    }

    public AutoGetDataScrollHandler(Context pContext, AbsListView pTargetView, boolean isAutoBindListener) {
        context = pContext;
        targetView = pTargetView;
        isAutoBindScrollListener = isAutoBindListener;
    }

    public AutoGetDataScrollHandler(Context pContext, AbsListView pTargetView) {
        this(pContext, pTargetView, false);
    }

    public void initFooter() {
        addLoadingView();
    }

    /**
     * Returns the paging state to page 1 for a fresh load. isHasMoreData is false again, so the
     * first page must be loaded by the caller.
     */
    public void reset() {
        pageIndex = 1;
        isScrollToBottom = false;
        isGettingData = false;
        isHasMoreData = false;
        isErrorOccured = false;
        if (loadingView != null) {
            tvTips.setText(R.string.common_loading_data);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置分页加载侦听
     * @param pageListener
     */
    public void setOnPageSrollListener(OnPageScrollListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setAutoBindListener(boolean isAutoBind) {
        this.isAutoBindScrollListener = isAutoBind;
    }

    private void bindScrollListener() {
        targetView.setOnScrollListener(scrollListener);
    }

    public AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setExtraScrollListener(AbsListView.OnScrollListener pExtraScrollListener) {
        mExtraScrollListener = pExtraScrollListener;
    }

    /**
     * 设置分页加载每页的记录数
     * @param pageSize
     *            一页记录数
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrentPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * 添加底部"正在加载更多"
     */
    private void addLoadingView() {
        // Binding happens here, so with auto-bind on, the listener is attached only once
        // initFooter runs.
        if (isAutoBindScrollListener) {
            bindScrollListener();
        }
        isAddedLoadingView = true;
        if (loadingView != null) {
            loadingBar.setVisibility(View.VISIBLE);
            // 显示文本改为正在加载更多数据
            tvTips.setText(R.string.common_loading_data);
        } else {
            // The footer is inflated once and reused; later calls only reset its spinner and text.
            // For a view that is not a ListView, the footer is inflated but not attached.
            loadingView = CommonFooterViewUtil.addViewToTargetFooter(context, targetView, R.layout.common_load_more);

            tvTips = (TextView) loadingView.findViewById(R.id.tv_common_load_more);
            loadingBar = (ProgressBar) loadingView.findViewById(R.id.bt_common_loading_more_img);

            loadingView.setOnClickListener(null);
        }

    }

    /**
     * Every event is forwarded to the extra listener, so callers keep their own scroll handling.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mExtraScrollListener != null) {
                mExtraScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (isHasMoreData && isScrollToBottom && !isGettingData && !isErrorOccured) {
                // Waiting for SCROLL_STATE_IDLE means a fling past the end fires one load after
                // scrolling stops, not many during it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (AppConfig.DEBUG) {
                        Log.i(TAG, "加载更多数据,第" + pageIndex + "页");
                    }
                    isGettingData = true;
                    if (pageListener != null) {
                        pageListener.onPageScrolled(pageIndex);
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断是否滚到最后面
            isScrollToBottom = totalItemCount == firstVisibleItem + visibleItemCount;
            if (mExtraScrollListener != null) {
                mExtraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * Requires initFooter to have run, since it uses the footer views. The footer becomes a retry
     * button that requests the same pageIndex again and needs a page listener to be set.
     */
    public void onErrorHappend() {
        isErrorOccured = true;
        isGettingData = false;
        loadingBar.setVisibility(View.GONE);
        tvTips.setText(R.string.common_loading_data_error);
        loadingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingBar.setVisibility(View.VISIBLE);
                tvTips.setText(R.string.common_loading_data);
                loadingView.setOnClickListener(null);
                isGettingData = true;
                isErrorOccured = false;
                pageListener.onPageScrolled(pageIndex);
            }
        });
    }

    /**
     * 指示分页完成
     * @param count 本次加载的记录数
     */
    public void onPagingFinished(final int count) {
        // With pageSize 20, page 1 with 0 rows shows the empty text. 20 rows (or more) moves
        // pageIndex to 2 and allows another load. 7 rows shows the no-more-data text and stops
        // paging. Clearing isScrollToBottom means the next load needs a fresh onScroll at the
        // bottom.
        isGettingData = false;
        isScrollToBottom = false;
        if (pageIndex == 1 && count == 0) {
            isHasMoreData = false;
            if (isAddedLoadingView) {
                tvTips.setText("暂无数据");
                loadingBar.setVisibility(View.GONE);
            }
        } else if (count >= pageSize) {
            pageIndex++;
            isHasMoreData = true;
        } else {
            isHasMoreData = false;
            if (isAddedLoadingView) {
                tvTips.setText(R.string.common_loading_nomore_data);
                loadingBar.setVisibility(View.GONE);
            }
        }
    }
}
