/*
 * Shows a member's stored songs as a paged list that loads from the server. It slides in, and only
 * when the entry animation ends does it fetch page 1; further pages are fetched as the list's
 * footer is scrolled. Page 1 replaces the backing list and builds a new adapter, while later pages
 * append to that same list. The item click handler reads that list to refill the play list with
 * the tapped song. Tapping the title plays the exit animation, pops the fragment from the
 * shown-fragment stack and removes it once the slide-out finishes; request failures go to the
 * loading layer, whose retry reloads page 1.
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
import com.evsavex.musicplayer.adapter.StoredMusicListDataAdapter;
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
 * 会员收藏的歌曲列表
 * 
 */
public class UserStoredMusicListFragment extends BaseNormalFragment implements IOnErrorRetry, OnFragmentAnimationListener {

	final static String TAG = "UserStoredMusicListFragment";

	FragmentManager pManager;
	FragmentCommunicationListener callBackHander;

	LoadingLayer loadingLayer;

	Context context;
	View view;
	View rootView;

	ListViewWithLoadingFooter mListView;
	StoredMusicListDataAdapter mAdapter;
	List<MusicBasicEntity> musicBasicEntities;

	IProcessHttpData processHandle;
	IProcessHttpData proessMoreData;

	ImageView imgBack;
	TextView tvCataLogTitle;

	FragmentManager fragmentManager;

	String dataUrl;

	String _methodUrl;
	String _title;
	String tempTitle;
	int tabCounts;
	int uid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is expected to implement FragmentCommunicationListener, because it is
		// passed to the adapter on page 1. Otherwise only a stack trace is printed and
		// callBackHander stays null.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_center_musiclsit_fragment, container, false);

		// pManager is the activity's manager and is the one used to show and later remove this
		// fragment.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		fragmentManager = FragmentManagerHelper.getSupportFragmentManager(this);

		// Order matters: initControl finds the views that initControlListener wires up, and
		// fragmentInAnimation runs last because its end triggers the first load.
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}

	private void initControl() {
		// The application context is used for the loading layer, animations and playlist calls, so
		// none of them hold the activity.
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		tvCataLogTitle = (TextView) view.findViewById(R.id.tv_topfragment_title);
		// This fragment is registered as the retry handler, so the loading layer's error state
		// leads back to onRetry.
		loadingLayer.initLoadingAnimation(view, this);

		// Keep this equal to the "size" sent in requstNetWork, since onPageFinished is later given
		// the number of rows actually returned.
		mListView.setPageSize(20);
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});

	}

	private void initControlListener() {

		// The creator must put an int "uid" into the arguments; a missing key yields 0.
		uid = getArguments().getInt("uid");

		tvCataLogTitle.setText(R.string.user_storedmusiclist_fragment_title);
		tvCataLogTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentOutAnimation();
			}
		});

		mListView.setOnItemClickListener(mListOnItemClick);

	}

	protected void requstNetWork(final int pageIndex) {

		// Sends uid, the 1-based page index as "pi" and a fixed page size of 20.
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "j");
		collections.addParams("uid", uid);
		collections.addParams("pi", pageIndex);
		collections.addParams("size", 20);

		HttpUtils.doPostAsyn(context, "http://api.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {

			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {

				// The loading layer is hidden on every completed response, whatever the page or
				// outcome.
				loadingLayer.hideLoading();

				if (responseEntity.isSuccessed()) {
					List<MusicBasicEntity> listTemp = JsonHepler.getListEnityFromJsonString(responseEntity.getContent(),
							new TypeToken<List<MusicBasicEntity>>() {
							}.getType());

					if (listTemp != null) {

						// Later pages append into musicBasicEntities, the same list instance the
						// adapter received on page 1, so a notify is enough; for example, 20 rows
						// then 7 rows leaves 27 items.
						if (pageIndex != 1) {
							for (int i = 0; i < listTemp.size(); i++) {
								musicBasicEntities.add(listTemp.get(i));
							}
							mAdapter.notifyDataSetChanged();
						} else {// 创建适配器;
							// Page 1, including a retry, discards any earlier pages and rebuilds
							// the adapter around the new list.
							musicBasicEntities = listTemp;
							mAdapter = new StoredMusicListDataAdapter(getActivity(), listTemp, callBackHander);
							mListView.setAdapter(mAdapter);
						}
						// Reports how many rows came back, for example 7 out of a page of 20; an
						// unparsed body reports 0.
						mListView.onPageFinished(listTemp.size());
					} else {
						mListView.onPageFinished(0);
					}
				} else {
					// Only later pages put the footer into its error state; a failure on page 1
					// shows up through the loading layer alone.
					if (pageIndex > 1) {
						mListView.onErrorHappend();
					}
					loadingLayer.setErrorTips(responseEntity.getContentMsg());
					loadingLayer.showLoadingErrorTips();
				}
			}

			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
				// Network failures get the dedicated tip, while other error types show the message
				// supplied with the error.
				if (errorType == HttpErrorType.NetWorkError) {
					loadingLayer.showErrorNetTips();
				} else {
					loadingLayer.setErrorTips(errorMsg);
					loadingLayer.showLoadingErrorTips();
				}
				if (pageIndex > 1) {
					mListView.onErrorHappend();
				}
			}
		});
	}

	/*
	 * List中项的点击事件
	 */
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		// The position indexes musicBasicEntities directly, and the play list is cleared before
		// the tapped song is added to it.
		@Override
		public void onItemClick(AdapterView<?> arg0, View conView, int position, long arg3) {

			// 清空播放列表
			PlayListUtils.clearUpPlayList();

			// 添加到播放列表
			PlayListUtils.addNewMusicToPlayList(context, musicBasicEntities.get(position));

		}
	};

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);

		// Without the container, nothing animates, the fragment is not shown or pushed, and no
		// data is ever requested.
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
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
					// The first page is requested only after the slide-in ends.
					requstNetWork(1);
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);

		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is popped from the stack right away, but its removal is deferred to the
			// animation's end so the slide-out stays visible.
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
					// 发送自删除命令
					FragmentManagerHelper.removeFragment(pManager, UserStoredMusicListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// A retry shows the loading state again and restarts from page 1, which rebuilds the
		// adapter.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}

	@Override
	protected String getFragmentTitle() {
		return "会员收藏歌曲列表";
	}
}
