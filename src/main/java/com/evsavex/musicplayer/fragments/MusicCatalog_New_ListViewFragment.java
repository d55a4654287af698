/*
 * Shows a paged list of songs for one category, picked by a tid/kid pair, and loads each page from
 * a web endpoint. onCreateView reads tid, kid and title from saved state or from the arguments,
 * then builds the list and the response handler. The first page is requested only when the page
 * first becomes visible after its view exists. Each request runs through AsyncTaskUtils, and its
 * callback passes the body to processHandle, which either creates the adapter or appends to the
 * shared musicBasicEntities list. currentPageIndex decides whether a failure shows the full error
 * layer or the list-footer error, and tapping a row replaces the play list with that song.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.entity.HttpResponseEntity;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 分类下的歌曲列表Fragment
 */
public class MusicCatalog_New_ListViewFragment extends BaseViewPagerFragment implements
		IOnErrorRetry {
	static final String TAG = "MusicCatalog_New_ListViewFragment";
	/**
	 * Set only when the host activity implements FragmentCommunicationListener; otherwise it stays
	 * null and is passed to the adapter as null.
	 */
	private FragmentCommunicationListener callBackHander;

	private View view;
	private Context context;
	private ListViewWithLoadingFooter mListView;
	private List<MusicBasicEntity> musicBasicEntities;
	private MusicListDataAdapter mAdapter;

	private LoadingLayer loadingLayer;

	/**
	 * Page number of the latest request, starting at 1; page 1 uses the full loading layer, later
	 * pages use the list footer.
	 */
	private int currentPageIndex = 1;
	private String dataUrl;
	private IProcessHttpData processHandle;

	int tid;
	int kid;
	private String title;

	/**
	 * isInited becomes true once dataUrl and processHandle exist; IsGotData makes the
	 * first-visible load run only once.
	 */
	private boolean isInited = false;
	private boolean IsGotData = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCommunicationListener) {
			callBackHander = (FragmentCommunicationListener) activity;
		} else {
			try {
				throw new Exception("未实现接口ICallBackListener");
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so onCreateView can take tid, kid and title from here when the fragment is
		// rebuilt.
		outState.putInt("tid", tid);
		outState.putInt("kid", kid);
		outState.putString("title", title);
		super.onSaveInstanceState(outState);
		if (AppConfig.DEBUG) {
			Log.e(TAG, "onSaveInstanceState");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.music_catalog_listview_fragment, container,
				false);

		if (savedInstanceState != null)// 表示页面被回收重新启动
		{
			tid = savedInstanceState.getInt("tid");
			kid = savedInstanceState.getInt("kid");
			title = savedInstanceState.getString("title");
			if (AppConfig.DEBUG) {
				Log.e(TAG, "read data from onSaveInstanceState");
			}
		} else {
			// Missing int keys read as 0 and a missing title as null.
			Bundle bundle = getArguments();
			tid = bundle.getInt("tid");
			kid = bundle.getInt("kid");
			title = bundle.getString("title");
		}

		initControl();
		initControlListener();
		// Set only after initControlListener has built dataUrl and processHandle, so
		// setUserVisibleHint cannot send a request before they exist.
		isInited = true;
		return view;
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		// Kept equal to the size=20 parameter in dataUrl.
		mListView.setPageSize(20);

		loadingLayer.initLoadingAnimation(view, this);
	}

	private void initControlListener() {
		// Base query for this category; each request appends "&pi=" and the page number, so the
		// request for page 2 ends in "&pi=2".
		dataUrl = "http://app.musicsite.example/handle/ProcessHandle.ashx?m=i&size=20&tid=" + tid
				+ "&kid=" + kid;

		processHandle = new IProcessHttpData() {

			@Override
			public void processData(String jsonData) {
				HttpContentEntity contentEntity = JsonHepler.getContentEntity(jsonData);
				if (contentEntity.isSuccessed()) {
					List<MusicBasicEntity> tempBasicEntities = JsonHepler
							.getListEnityFromJsonString(contentEntity.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType());
					// The first successful page becomes the adapter's backing list, and later
					// pages are appended into that same list object, so notifyDataSetChanged is
					// enough to show them.
					if (musicBasicEntities != null) {
						for (int i = 0; i < tempBasicEntities.size(); i++) {
							musicBasicEntities.add(tempBasicEntities.get(i));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						musicBasicEntities = tempBasicEntities;
						mAdapter = new MusicListDataAdapter(context, musicBasicEntities,
								callBackHander);
						mListView.setAdapter(mAdapter);
					}
					// Tells the list how many rows this page returned.
					mListView.onPageFinished(tempBasicEntities.size());
				} else {
					// A failure reported inside the body goes to the footer even on page 1, where
					// the callback has already hidden the loading layer.
					mListView.onErrorHappend();
				}
			}
		};

		mListView.setOnItemClickListener(mListOnItemClick);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {

			@Override
			public void onPageScrolled(int pageNumber) {
				// The assignment inside the argument records the page before the request starts,
				// so the callback's page-1 checks see the new value.
				requstNetWork(dataUrl + "&pi=" + (currentPageIndex = pageNumber), context);
			}
		});
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View conView, int position,
				long id) {
			// Ignores taps before any page has arrived or at positions past the loaded data.
			if (musicBasicEntities == null || position >= musicBasicEntities.size())
				return;
			// Clearing first leaves the play list holding only the tapped song.
			PlayListUtils.clearUpPlayList();
			PlayListUtils.addNewMusicToPlayList(context,
					musicBasicEntities.get(position));
		}
	};

	protected void requstNetWork(final String url, final Context context) {
		Log.i(TAG, "开始加载数据" + url);
		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() {

			@Override
			public HttpResponseEntity call() {
				try {
					// Waits 200 ms on the background thread before the GET.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() {

			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) {
				// A network failure on page 1 shows the error layer with retry; on later pages
				// only the footer shows the error.
				if (pCallbackValue.isSuccessed()) {
					if (currentPageIndex == 1) {
						loadingLayer.hideLoading();
					}
					processHandle.processData(pCallbackValue.getResponseContent());
				} else {
					if (currentPageIndex == 1) {
						loadingLayer.showErrorNetTips();
					} else {
						mListView.onErrorHappend();
					}
				}
			}
		});
	}

	@Override
	protected String getCountTitle() {
		return "歌曲列表(最新):" + title;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// If visibility is reported before onCreateView has run, isInited is false and no request
		// is made on that call.
		if (isVisibleToUser && isInited && !IsGotData) {
			IsGotData = true;
			loadingLayer.showLoadingTips();
			requstNetWork(dataUrl + "&pi=" + currentPageIndex, context);
		}
	}

	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		// Retry is offered only by the page-1 error layer, so currentPageIndex is 1 here.
		requstNetWork(dataUrl + "&pi=" + currentPageIndex, context);
	}
}
