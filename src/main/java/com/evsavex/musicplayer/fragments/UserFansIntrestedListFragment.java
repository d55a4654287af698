/*
 * Shows a paged list of users tied to one user, using a request method and a title resource both
 * taken from the fragment arguments; tapping a row opens that user's index fragment. onCreateView
 * reads the arguments and builds the header in initControl, wires paging and taps in
 * initControlListener, then slides in, and page 1 is loaded once the animation ends. Scrolling
 * loads later pages, which are appended to listDataList, while page 1 replaces the list and
 * adapter. Completed responses are applied only while the fragment is still added.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserFansIntrestedDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserFansIntrestedListFragment extends BaseUserFramgent
		implements IOnErrorRetry {

	private Context context;
	private View view;
	private FragmentManager pManager;
	private LoadingLayer loadingLayer;
	private ListViewWithLoadingFooter listViewWithLoadingFooter;
	private Users userInfor;
	private int titleId;
	private UserFansIntrestedDataAdapter mAdapter;
	private List<Users> listDataList;
	private RelativeLayout containerLayout;
	private String method;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// pManager is set before initControl, because both the in-animation and the row taps use
		// it.
		pManager = FragmentManagerHelper
				.getSupportFragmentManager(getActivity());
		this.view = inflater.inflate(R.layout.user_fansorintrested_fragment,
				container, false);
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	@Override
	protected String getFragmentTitle() {
		// Unlike the header, the titleId string is used here without formatting, followed by ":"
		// and the user id; for id 42 the title ends in ":42".
		return new StringBuilder(String.valueOf(getString(titleId))).append(":").append(userInfor.getId()).toString();
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		// The arguments must hold "data" (a Users parcelable), "titleid" and "method"; userInfor
		// is read for the header, the title and every request.
		Bundle bundle = this.getArguments();
		userInfor = bundle.getParcelable("data");
		titleId = bundle.getInt("titleid");
		method = bundle.getString("method");
		loadingLayer = new LoadingLayer(context);
		// Cached here for both animations; fragmentInAnimation runs after initControl, so the
		// field is already set.
		containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		loadingLayer.initLoadingAnimation(view, this);
		listViewWithLoadingFooter = (ListViewWithLoadingFooter) view
				.findViewById(R.id.lv_datalist);
		listViewWithLoadingFooter.setPageSize(20);
		// The titleId string serves as a format pattern, filled with the user's nickname.
		initHeader(view, String.format(getString(titleId), userInfor.getNickName()));
	}

	private void initControlListener() {
		listViewWithLoadingFooter
				.setOnPageSrollListener(new OnPageScrollListener() {

					@Override
					public void onPageScrolled(int pageIndex) {
						getDataList(pageIndex);
					}
				});
		listViewWithLoadingFooter.setOnItemClickListener(mListOnItemClick);
	}

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			// Taps past the loaded users, or before any page has arrived, are ignored.
			if (listDataList != null
					&& position < listDataList.size()) {
				int userId = listDataList.get(position).getId();
				AppFragmentUtil.showUserIndexFragment(pManager, userId);

			}
		}
	};

	private void getDataList(final int pageIndex) {
		HttpParamCollections collections = new HttpParamCollections();
		// The "m" value comes from the arguments, so the list that is fetched depends on how this
		// fragment was opened.
		collections.addParams("m", method);
		collections.addParams("pi", pageIndex);
		collections.addParams("uid", userInfor.getId());
		collections.addParams("size", 20);
		HttpUtils.doPostAsyn(context, "http://app.music-service.example/handle/ProcessHandle.ashx",collections.getParamsString(),
				new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(
							HttpContentEntity responseEntity) {
						// A response that arrives after the fragment has been detached is dropped,
						// so no views or fields are touched.
						if (isAdded()) {
							if (responseEntity.isSuccessed()) {
								// Only the first page hides the loading layer; later pages leave
								// it as it is.
								if(pageIndex==1)
									loadingLayer.hideLoading();
								List<Users> listUsers=JsonHepler.getListEnityFromJsonString(responseEntity.getContent(), new TypeToken<List<Users>>(){}.getType());
								if(listUsers!=null){
									// Example: page 1 with 20 users sets the list, then page 2
									// with 5 users appends them, giving 25 rows, and reports
									// onPageFinished(5).
									if(pageIndex!=1) {
										for (int i = 0; i < listUsers.size(); i++) {
											listDataList.add(listUsers.get(i));
										}
										mAdapter.notifyDataSetChanged();
									}else {
										listDataList=listUsers;
										mAdapter=new UserFansIntrestedDataAdapter(context, listDataList);
										listViewWithLoadingFooter.setAdapter(mAdapter);
									}
									listViewWithLoadingFooter.onPageFinished(listUsers.size());
								}else {
									// A null parse result is reported as an empty page.
									listViewWithLoadingFooter.onPageFinished(0);
								}
							} else {
								// Later pages also flag the footer; for every page the loading
								// layer shows the server's message, and its retry reloads from
								// page 1.
								if(pageIndex>1)
									listViewWithLoadingFooter.onErrorHappend();
								loadingLayer.setErrorTips(responseEntity
										.getContentMsg());
								loadingLayer.showLoadingErrorTips();
							}
						}

					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg,String requestUrl) {
						// Unlike the completion callback, this one runs without an isAdded check.
						if (errorType == HttpErrorType.NetWorkError) {
							loadingLayer.showErrorNetTips();
						} else {
							loadingLayer.setErrorTips(errorMsg);
							loadingLayer.showLoadingErrorTips();
						}
						if(pageIndex>1)
							listViewWithLoadingFooter.onErrorHappend();
					}

				});
	}

	@Override
	public void onRetry() {
		// A retry shows the loading tips again and reloads page 1, which rebuilds the adapter.
		loadingLayer.showLoadingTips();
		getDataList(1);
	}

	@Override
	public void fragmentInAnimation() {
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_right);
		// Without the container there is no animation, no show and no first request.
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
					getDataList(1);
				}
			});

		}
	}


	@Override
	public void fragmentOutAnimation() {

		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// The fragment is popped from the top-fragment stack at once and removed from pManager
			// when the slide-out ends.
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
							UserFansIntrestedListFragment.this);
				}
			});
		}
	}
}
