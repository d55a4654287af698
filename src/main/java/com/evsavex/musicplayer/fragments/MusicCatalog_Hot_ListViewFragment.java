/*
 * Fetches one category's songs page by page from an HTTP endpoint and shows them in a list with a
 * loading footer. The first page is requested only once, the first time the fragment is marked
 * visible after its view exists; later pages are requested when the list reports that it has
 * scrolled to a new page index. requstNetWork runs the GET in the background; its callback hides
 * the loading layer and hands the body to processHandle, or shows an error in the loading layer
 * (page 1) or in the list footer (later pages). processHandle creates the entity list and adapter
 * on the first success, and appends to that list on later successes. Tapping a row empties the
 * play list and adds that song; onRetry repeats the request for the current page.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evsavex.common.AppConfig;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.MusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.AsyncTaskUtils;
import com.common.JsonHepler;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.HttpResponseEntity;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/*
 * 音乐目录 热门歌曲
 */
public class MusicCatalog_Hot_ListViewFragment extends BaseViewPagerFragment implements IOnErrorRetry {
	static final String TAG = "MusicCatalog_Hot_ListViewFragment";
	// 音乐列表
	ListViewWithLoadingFooter mListView;
	// 自定义数据适配器
	MusicListDataAdapter mAdapter;
	// 音乐对象实体
	List<MusicBasicEntity> musicBasicEntities;
	// 页面加载视图层
	LoadingLayer loadingLayer;
	// 数据Url
	String dataUrl;
	// 当前加载的页码
	int currentPageIndex = 1;
	// 根节点视图
	View view;
	// 回调接口 列表单体索引_回调接口
	FragmentCommunicationListener callBackHander;
	/**
	 * Parses a successful response body and either creates the list or appends to it.
	 */
	IProcessHttpData processHandle;
	IProcessHttpData proessMoreData;
	View rootView;
	// true:视图已初始化
	boolean isInited = false;
	// true:用来标记,数据在滑动切换之前,不需要加载
	boolean isGotData = false;
	// 应用上下文
	Context context;
	// 大分类ID
	int tid;
	// 小分类ID
	int kid;
	// 页面标题
	String title;
	// fragment管理器
	FragmentManager pManager;
	// fragment管理器
	FragmentManager fragmentManager;
	/**
	 * 列表中单体的点击事件
	 */
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// Skips positions beyond the loaded entities, such as a position equal to the list
			// size.
			if (musicBasicEntities != null && position < musicBasicEntities.size()) {
				/**
				 * 清除播放列表,并把当前选中的歌曲添加进去
				 */
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context, musicBasicEntities.get(position));
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 回调监听器
		try {
			// If the activity does not implement the interface, the exception is caught and
			// printed at once, and callBackHander stays null, so the adapter receives null.
			if (activity instanceof FragmentCommunicationListener) {
				callBackHander = (FragmentCommunicationListener) activity;
			} else {
				throw new Exception("未实现接口ICallBackListener");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("tid", tid);
		outState.putInt("kid", kid);
		outState.putString("title", title);
		super.onSaveInstanceState(outState);
		if (AppConfig.DEBUG)
			Log.e(TAG, "onSaveInstanceState");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// tid, kid and title are read here, before initControlListener builds dataUrl from them.
		view = inflater.inflate(R.layout.music_catalog_listview_fragment, container, false);
		if (savedInstanceState != null) {
			tid = savedInstanceState.getInt("tid");
			kid = savedInstanceState.getInt("kid");
			title = savedInstanceState.getString("title");
			if (AppConfig.DEBUG)
				Log.e(TAG, "read data from onSaveInstanceState");
		} else {
			// 获取传递过来的参数
			Bundle bundle = getArguments();
			tid = bundle.getInt("tid");
			kid = bundle.getInt("kid");
			title = bundle.getString("title");
		}
		initControl();
		initControlListener();
		// Set last, so setUserVisibleHint cannot request data before dataUrl and the loading layer
		// exist.
		isInited = true;
		return view;
	}

	/*
	 * 初始化页面控件
	 */
	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		// A page size of 20 matches size=20 in the request URL.
		mListView.setPageSize(20);
		loadingLayer.initLoadingAnimation(view, this);
	}

	/**
	 * 初始化控件监听器
	 */
	private void initControlListener() {
		// This base URL loads page 1; later pages append "&pi=" plus the page index.
		dataUrl = "http://app.musicserver.example/handle/ProcessHandle.ashx?m=h&size=20&tid=" + tid + "&kid=" + kid;
		// 初始化数据回调接口
		processHandle = new IProcessHttpData() {
			@Override
			public void processData(String data) {
				HttpContentEntity contentEntity = JsonHepler.getContentEntity(data);
				// A response that arrives but does not report success shows the error in the list
				// footer, not in the loading layer.
				if (contentEntity.isSuccessed()) {
					List<MusicBasicEntity> tempBasicEntities = JsonHepler.getListEnityFromJsonString(
							contentEntity.getContent(), new TypeToken<List<MusicBasicEntity>>() {
							}.getType());
					// 翻页之后就没有必要加载布局文件和重新创建ListView和适配器
					if (musicBasicEntities != null) {
						// The adapter holds this same list instance, so appending and notifying is
						// enough to refresh the list; onPageFinished then gets the count of new
						// rows, for example 20 for a full page.
						for (int i = 0; i < tempBasicEntities.size(); i++) {
							musicBasicEntities.add(tempBasicEntities.get(i));
						}
						mAdapter.notifyDataSetChanged();
					}
					// 第一次时创建
					else {
						musicBasicEntities = tempBasicEntities;
						mAdapter = new MusicListDataAdapter(context, musicBasicEntities, callBackHander);
						mListView.setAdapter(mAdapter);
					}
					// 页面加载完成
					mListView.onPageFinished(tempBasicEntities.size());
				} else {
					// 页面加载失败
					mListView.onErrorHappend();
				}
			}
		};

		mListView.setOnItemClickListener(mListOnItemClick);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				// The index is updated before the request because the callback reads
				// currentPageIndex to decide between loading-layer and footer handling; page 2
				// requests dataUrl with "&pi=2".
				currentPageIndex = pageIndex;
				MusicCatalog_Hot_ListViewFragment.this.requstNetWork(dataUrl + "&pi=" + currentPageIndex, context);
			}
		});
	}

	@Override
	protected String getCountTitle() {
		return "歌曲列表(热门):" + title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isGotData is set before the request, so becoming visible again never fetches again, even
		// after a failure; onRetry covers that case.
		if (isInited & isVisibleToUser) {
			if (!isGotData) {
				isGotData = true;
				requstNetWork(dataUrl, context);
			}
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 *            请求地址 参数context 上下文
	 */
	protected void requstNetWork(final String url, final Context context) {
		Log.i(TAG, "开始加载数据" + url);
		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() {
			@Override
			public HttpResponseEntity call() {
				try {
					// Waits 400 ms on the background call before the GET starts.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() {
			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) {
				// currentPageIndex is read when the response arrives, not when the request was
				// sent.
				if (pCallbackValue.isSuccessed()) {
					// ListView请求数据成功时,隐藏"加载中.."布局
					if (currentPageIndex == 1) {
						loadingLayer.hideLoading();
					}
					processHandle.processData(pCallbackValue.getResponseContent());
				} else {
					if (currentPageIndex == 1) {
						// Network errors get their own tip; every other failure on page 1 shows
						// the general loading error.
						if (pCallbackValue.getErrorType() != HttpErrorType.NetWorkError) {
							loadingLayer.showLoadingErrorTips();
						} else {
							loadingLayer.showErrorNetTips();
						}
					} else {
						mListView.onErrorHappend();
					}
				}
			}
		});
	}

	/**
	 * 显示"正在加载中..."
	 */
	public void showLoadingFragment() {
		loadingLayer.showLoadingTips();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.common.interfaces.IOnErrorRetry#onRetry()
	 */
	@Override
	public void onRetry() {
		// Retrying page 1 sends "&pi=1", while the first load used the base URL without pi.
		loadingLayer.showLoadingTips();
		requstNetWork(dataUrl + "&pi=" + currentPageIndex, context);
	}
}
