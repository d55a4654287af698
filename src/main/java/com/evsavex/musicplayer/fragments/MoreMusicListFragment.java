/*
 * Shows a paged music list loaded over HTTP from a method URL and title that the caller sets
 * before showing it; both are saved to and restored from the instance state. Each enter animation
 * compares the current title with the one last loaded; if it differs, the list state is reset and
 * loading restarts at page 1 once the slide-in ends. requstNetWork fetches a page in the
 * background and hands the body to processHandle, which creates the adapter on the first page or
 * appends to the shared list, then reports the page size to the list footer. Exiting hides the
 * fragment instead of removing it, so a loaded list is kept for the next show.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.MusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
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

@SuppressWarnings("all")
public class MoreMusicListFragment extends BaseNormalFragment implements
		IOnErrorRetry,OnFragmentAnimationListener {
	static final String TAG = "MoreMusicListFragment";
	private LoadingLayer loadingLayer;
	private ListViewWithLoadingFooter mListView;
	private MusicListDataAdapter mAdapter;
	/**
	 * Parser set in initControlListener; the network callback calls it, so it must be set before
	 * any request completes.
	 */
	private IProcessHttpData processHandle;
	private View view;
	private Context context;
	private FragmentManager pManager;
	/**
	 * The method URL with "&size=20" appended; each page request adds "&pi=" and the page number.
	 */
	private String dataUrl;
	/**
	 * Title of the list currently loaded; compared on every enter to detect that a different list
	 * was requested.
	 */
	private String tempTitle;
	private String _title, _methodUrl;
	/**
	 * 1-based page number, set by the footer's page-scroll callback and reset to 1 when the title
	 * changes.
	 */
	private int currentPageIndex = 1;
	/**
	 * Backing list shared with the adapter; later pages are appended to it in place, so the
	 * adapter shows them.
	 */
	private List<MusicBasicEntity> musicBasicEntities;
	/**
	 * The host activity when it implements FragmentCommunicationListener, otherwise null; it is
	 * handed to the adapter.
	 */
	private FragmentCommunicationListener callBackHander;
	private TextView tvCataLogTitle;
	public void setTitle(String string) {
		this._title = string;
	}

	public void setMethodUrl(String string) {
		this._methodUrl = string;
	}

	private String getTitle() {
		return this._title;
	}

	private String getMethodUrl() {
		return this._methodUrl;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the exception is only printed and
		// callBackHander stays null.
		if (activity instanceof FragmentCommunicationListener) {
			this.callBackHander = (FragmentCommunicationListener) activity;
		} else {
			try {
				throw new Exception("未实现接口ICallBackListener");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.more_musiclsit_fragment, container,
				false);

		pManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		FragmentManagerHelper.getSupportFragmentManager(this);
		// Restored values replace whatever the setters gave, before initControlListener reads
		// them.
		if (savedInstanceState != null) {
			_title = savedInstanceState.getString("title");
			_methodUrl = savedInstanceState.getString("method");
		}
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	private static final String BUNDLE_TITLE_KEY = "title";
	private static final String BUNDLE_METHOD_KEY = "method";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_TITLE_KEY, this._title);
		outState.putString(BUNDLE_METHOD_KEY, this._methodUrl);
		super.onSaveInstanceState(outState);
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		// initLoadingAnimation receives this fragment, which implements IOnErrorRetry, together
		// with the root view.
		loadingLayer = new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_musiclist);
		tvCataLogTitle = (TextView) view
				.findViewById(R.id.tv_topfragment_title);
		loadingLayer.initLoadingAnimation(view, this);
		// 20 matches the size=20 parameter that initControlListener puts into dataUrl.
		mListView.setPageSize(20);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int target) {
				// Example: scrolling to page 3 records 3 and requests dataUrl + "&pi=3".
				MoreMusicListFragment.this.currentPageIndex = target;
				MoreMusicListFragment.this.requstNetWork(
						MoreMusicListFragment.this.dataUrl + "&pi=" + target,
						context);
			}
		});
	}
	private void initControlListener() {

		// Example: a method URL of "x?m=list" gives "x?m=list&size=20".
		dataUrl = getMethodUrl() + "&size=20";
		tempTitle = getTitle();
		tvCataLogTitle.setText(tempTitle);
		tvCataLogTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
		processHandle = new IProcessHttpData() {
			@Override
			public void processData(String raw_data) {
				HttpContentEntity contentEntity = JsonHepler
						.getContentEntity(raw_data);
				if (contentEntity.isSuccessed()) {
					List<MusicBasicEntity> tempBasicEntities = JsonHepler
							.getListEnityFromJsonString(contentEntity
									.getContent(),
									new TypeToken<List<MusicBasicEntity>>() {
									}.getType()); 
					// On the first page, the parsed list itself becomes the backing list, so later
					// appends go into the list the adapter holds.
					if (null == mAdapter) {
						musicBasicEntities = tempBasicEntities;
						
						mAdapter = new MusicListDataAdapter(context,
								musicBasicEntities, callBackHander);
						mListView.setAdapter(mAdapter);
					} else {
						if (null != musicBasicEntities) {
							for (int i = 0; i < tempBasicEntities.size(); i++) {
								musicBasicEntities.add(tempBasicEntities.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					// The footer gets the number of rows that arrived, for example 20 for a full
					// page or fewer for a short one.
					mListView.onPageFinished(tempBasicEntities.size());
				} else {
					// If the content is unsuccessful, the error is reported on the footer instead
					// of the overlay.
					mListView.onErrorHappend();
				}
			}
		};
		mListView.setOnItemClickListener(mListOnItemClick);
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View conView,
				int position, long arg3) {
			if (null != musicBasicEntities) {
				// Positions at or past the list size are ignored.
				if (position < musicBasicEntities.size()) {
					// The play list is emptied first, so afterwards it holds only the tapped
					// entry.
					com.evsavex.common.PlayListUtils.clearUpPlayList();
					com.evsavex.common.PlayListUtils
							.addNewMusicToPlayList(context,
									musicBasicEntities.get(position));
				}
			}
		}
	};

	/**
	 * 加载数据
	 * 
	 * @param url
	 * @param context
	 */
	protected void requstNetWork(final String url, final Context context) {
		Log.i(TAG, "开始加载数据"+url);
		// The GET runs inside the ICallable given to AsyncTaskUtils.doAsync, and its result
		// arrives in onCallback.
		AsyncTaskUtils.doAsync(null,new ICallable<HttpResponseEntity>() {
					@Override
					public HttpResponseEntity call() {
						return HttpUtils.doGet(context, url); 
					}
				}, new ICallback<HttpResponseEntity>() {
					@Override
					public void onCallback(HttpResponseEntity pCallbackValue) { 
						// A body is processed if the request succeeded or an adapter already
						// exists. Only a failure before any page has loaded shows the network
						// error overlay.
						if(pCallbackValue.isSuccessed()||null!=mAdapter){
							// The loading overlay covers only page 1; later pages rely on the
							// footer.
							if (currentPageIndex == 1) {
								loadingLayer.hideLoading(); 
							} 
							processHandle.processData(pCallbackValue.getResponseContent());
						}else{
							loadingLayer.showErrorNetTips();
						}
					}
		});
	}

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		if (null != containerLayout) {
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { 
					String newTitle = getTitle();
					// A changed title clears the adapter and the list, so processData treats the
					// next reply as a first page again.
					if (!newTitle.equals(tempTitle)) {
						dataUrl = getMethodUrl()
								+ "&size=20";
						tempTitle = newTitle;
						currentPageIndex = 1;
						tvCataLogTitle.setText(newTitle);
						musicBasicEntities = null;
						mAdapter = null;
					} 
					// The overlay is shown only when nothing is loaded, so returning to the same
					// list shows the rows already loaded.
					if (null == mAdapter) {
						loadingLayer.showLoadingTips();
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) { 
					// The request starts after the slide-in ends, and only when no adapter exists;
					// returning to the same list skips the network.
					if (null == mAdapter) {
						requstNetWork(dataUrl + "&pi=" + currentPageIndex,
								context);
					}
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation slide_out_animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		if (null != containerLayout) {
			containerLayout.startAnimation(slide_out_animation);
			// Popped from the top-fragment stack immediately; hiding waits for the end of the
			// animation.
			FragmentManagerHelper.popTopShowFragment();
			slide_out_animation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden rather than removed, so the view, adapter and list survive until the
					// next enter.
					FragmentManagerHelper.hideFragment(pManager, MoreMusicListFragment.this); 
				}});
		} 
	}

	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips(); 
		requstNetWork(dataUrl + "&pi=" + currentPageIndex, context);
	}

	@Override
	protected String getFragmentTitle() {
		return "更多"+this.getTitle();
	} 
}
