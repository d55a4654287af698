/*
 * Shows a paged list of songs for the user whose id arrives in the fragment arguments as "uid",
 * and replaces the play list with a tapped song. onCreateView inflates the layout, wires the
 * controls and then starts the slide-in animation, and page 1 is requested only when that
 * animation ends. Later pages are requested through the list's page-scroll callback. Each response
 * either replaces the list and adapter (page 1) or appends to the shared musicBasicEntities list
 * (later pages), then reports the row count to the list. Tapping the title slides the fragment out
 * and removes it once that animation ends.
 */
package com.evsavex.musicplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicBasicEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 加载音乐列表
 */
public class UserCenterMusicListFragment extends BaseNormalFragment implements
		IOnErrorRetry, OnFragmentAnimationListener {
	static final String TAG = "UserMusicListFragment";
	FragmentManager pManager;
	FragmentManager fragmentManager;
	Context context;
	View view;
	TextView tvCataLogTitle;
	LoadingLayer loadingLayer;
	ListViewWithLoadingFooter mListView;
	UserMusicListDataAdapter mAdapter;
	int uid;
	String dataUrl;// 接口地址

	FragmentCommunicationListener callBackHander;

	String _methodUrl;
	String _title;
	int tabCounts;
	List<MusicBasicEntity> musicBasicEntities;
	ImageView imgBack;
	String tempTitle;
	View rootView;
	IProcessHttpData processHandle;
	IProcessHttpData proessMoreData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the listener handed to every adapter this fragment creates; if
		// it lacks the interface, the exception is only printed and callBackHander stays null.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_center_musiclsit_fragment,
				container, false);
		// pManager comes from the activity and is the manager used to show and remove this
		// fragment.
		pManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		fragmentManager = FragmentManagerHelper
				.getSupportFragmentManager(this);
		initControl();
		initControlListener();
		// This must run after initControl, because it reads view and context, which initControl
		// sets.
		fragmentInAnimation();
		return view;
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer=new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_musiclist);
		tvCataLogTitle = (TextView) view.findViewById(R.id.tv_topfragment_title);
		
		loadingLayer.initLoadingAnimation(view, this);
		// Kept equal to the "size" value of 20 sent in each request in requstNetWork.
		mListView.setPageSize(20);
		// The list passes in the page index it wants next, and each call posts one request for
		// that page.
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});
	}

	private void initControlListener() {
		// The arguments must carry "uid"; if no arguments were set, getArguments() returns null
		// and this call throws.
		uid= getArguments().getInt("uid");
		tvCataLogTitle.setText(R.string.user_musiclist_fragment_title);

		tvCataLogTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});
		mListView.setOnItemClickListener(mListOnItemClick);
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			// Positions past the loaded songs are ignored, as are taps made before the first page
			// arrives.
			if (musicBasicEntities != null && position < musicBasicEntities.size()) {
				// The play list is cleared first, so the tapped song ends up as its only entry.
				PlayListUtils.clearUpPlayList();
				PlayListUtils.addNewMusicToPlayList(context, musicBasicEntities.get(position));
			}
		}
	};

	/**
	 * 网络请求
	 */
	protected void requstNetWork(final int pageIndex) {

		// "pi" is the page index, starting at 1, and "size" is the page length; for example,
		// scrolling to page 3 posts pi=3 and size=20 for the same uid.
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "r");
		collections.addParams("uid", uid);
		collections.addParams("pi", pageIndex);
		collections.addParams("size", 20);
		HttpUtils.doPostAsyn(context, "http://app.music-service.example/handle/ProcessHandle.ashx",collections.getParamsString(),
				new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						// The loading layer is hidden on every completed response, for later pages
						// as well as page 1.
						loadingLayer.hideLoading();
						if (responseEntity.isSuccessed()) {
							List<MusicBasicEntity> listTemp = JsonHepler
									.getListEnityFromJsonString(responseEntity.getContent(),
											new TypeToken<List<MusicBasicEntity>>() {}.getType());
							if(listTemp!=null)
							{
								// Example: page 1 with 20 songs replaces the list, then page 2
								// with 7 songs appends them, giving 27 rows, and reports
								// onPageFinished(7).
								if (pageIndex != 1) {
									for (int i = 0; i < listTemp.size(); i++) {
										musicBasicEntities.add(listTemp.get(i));
									}
									mAdapter.notifyDataSetChanged();
								}
								else {
									// musicBasicEntities and the new adapter are both given
									// listTemp, and later pages append to musicBasicEntities
									// before notifying the adapter.
									musicBasicEntities=listTemp;
									mAdapter=new UserMusicListDataAdapter(context, listTemp,callBackHander);
									mListView.setAdapter(mAdapter);
								}
								mListView.onPageFinished(listTemp.size());
							}
							else {
								// A response that parses to null is reported to the list as an
								// empty page.
								mListView.onPageFinished(0);
							}
						}
						else {
							// Only later pages flag the list footer; a failure on page 1 is shown
							// by the loading layer, whose retry goes to onRetry.
							if(pageIndex>1)
								mListView.onErrorHappend();
							loadingLayer.setErrorTips(responseEntity.getContentMsg());
							loadingLayer.showLoadingErrorTips();
						}
					}
					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg,String requestUrl) {
						// Network failures get their own tip, while other errors show the message
						// passed to this callback.
						if(errorType==HttpErrorType.NetWorkError)
						{
							loadingLayer.showErrorNetTips();
						}else {
							loadingLayer.setErrorTips(errorMsg);
							loadingLayer.showLoadingErrorTips();
						}
						if(pageIndex>1)
							mListView.onErrorHappend();
					}
				});

	}



	@Override
	public void fragmentInAnimation() {
		// If the container is not found, there is no animation, the fragment is not shown and no
		// data is requested.
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is shown and pushed as the top fragment at once, but the first request
			// waits for the animation to end.
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					requstNetWork(1);
				}
			});

		}
	}

	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);

		Animation containerAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment leaves the top-fragment stack at once, and is removed from pManager
			// only after the slide-out finishes.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper.removeFragment(pManager,
							UserCenterMusicListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}

	@Override
	protected String getFragmentTitle() {
		return "会员歌曲列表";
	}
}
