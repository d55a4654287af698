/*
 * Shows a paged list of the photos in one album of a member, opened from the album list with aid
 * and title arguments. onCreateView reads the album id and name from the saved state or from the
 * arguments, builds the header, list, empty view and scroll pager, then starts the slide-in. Page
 * 1 is requested when that animation ends, and later pages whenever the scroll handler asks. A
 * page 1 reply replaces photoList and the adapter, and the adapter is also registered as an extra
 * scroll listener; later pages are added to the same list. onSaveInstanceState stores aid and
 * title so a recreated fragment loads the same album again.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserPhotoListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.AutoGetDataScrollHandler;
import com.common.CommonFooterViewUtil;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

import java.util.List;
import java.util.Map;

public class UserIndexPhotoListFragment extends BaseUserFramgent implements IOnErrorRetry {

	private static final String TAG = "UserIndexPhotoListFragment";

	private View view;
	private LoadingLayer loadingLayer;
	private TextView tvEmptyTitle;
	private Context context;
	/** 图片列表*/
	private ListView lvPhotoList;
	/**图片列表数据*/
	private List<Map<String,Object>> photoList;
	private UserPhotoListDataAdapter adapter;
	private AutoGetDataScrollHandler scrollHandler;
	
	private FragmentManager pManager;
	/**
	 * Album name for the header and album id sent with each request; both come from the arguments
	 * or the saved state.
	 */
	private String albumName;
	private int aid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.fragment_user_photo_albums_photolist, container, false);
		// Saved state takes priority over the arguments, and both use the keys title and aid.
		// Without saved state the arguments must be present, or getString throws
		// NullPointerException.
		if (savedInstanceState != null) {
			albumName = savedInstanceState.getString("title");
			aid = savedInstanceState.getInt("aid");
		}else {
			Bundle bundle = getArguments();
			albumName = bundle.getString("title");
			aid = bundle.getInt("aid");
		}
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match those read in onCreateView, so a recreated fragment loads the same album
		// again.
		outState.putInt("aid", aid);
		outState.putString("title", albumName);
		super.onSaveInstanceState(outState);
	}
	
	private void initControl() {
		// Unlike the album list, this uses the activity as context; initControl runs inside
		// onCreateView, where getActivity is already set.
		this.context = getActivity();
		// photolist_title is a format string whose placeholder takes the album name.
		initHeader(view, String.format(getString(R.string.photolist_title), albumName));
		loadingLayer = new LoadingLayer(context);
		lvPhotoList = (ListView)view.findViewById(R.id.photolistListView);
		//loading animation
		loadingLayer.initLoadingAnimation(view, this);
		//empty text
		tvEmptyTitle = (TextView)view.findViewById(R.id.tv_empty_title);
        lvPhotoList.setEmptyView(view.findViewById(R.id.empty_layout_container));
        scrollHandler = new AutoGetDataScrollHandler(context,lvPhotoList,true);
        // Page size 60 is the same number as the pz sent in requstNetWork.
        scrollHandler.setPageSize(60);
        scrollHandler.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});
        lvPhotoList.setOnItemClickListener(mListOnItemClick);
	}
	
	private void initControlListener(){
		lvPhotoList.setOnItemClickListener(mListOnItemClick);
	}
	
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View conView,
                int position, long arg3) {
            if(photoList != null && position < photoList.size()){
                switch (conView.getId()) {
                default:
                    break;
                }
            }
        }
    };
	
	@SuppressWarnings("unchecked")
	protected void requstNetWork(final int pageIndex) {
		HttpParamCollections collections = new HttpParamCollections();
		// m selects the server action, aid the album, pi the page starting at 1, and pz asks for
		// 60 rows.
		collections.addParams("m", "an");
		collections.addParams("uid", userInfor.getId());
		collections.addParams("aid", aid);
		collections.addParams("pi", pageIndex);
		collections.addParams("pz", 60);
		
		HttpUtils.doPostAsyn(context, "http://app.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				//保证列表在显示时去处理数据
				if(isAdded()){
					loadingLayer.hideLoading();
		            if(responseEntity.isSuccessed()){
		            	List<Map<String, Object>> photoMaps = JsonHepler.getList(responseEntity.getContent());
		            	if (photoMaps != null) {
		            		// The adapter keeps photoList itself, so appending and calling
		            		// notifyDataSetChanged is enough to show a later page.
		            		if (pageIndex != 1) {
								for (int i = 0; i < photoMaps.size(); i++) {
									photoList.add(photoMaps.get(i));
								}
								adapter.notifyDataSetChanged();
							}else {
								// Page 1 resets the pager and footer, then replaces the list and
								// builds a new adapter that is also given the ListView.
								scrollHandler.initFooter();
								CommonFooterViewUtil.addViewToTargetFooter(context, lvPhotoList, R.layout.common_footer);
								photoList = photoMaps;
								adapter = new UserPhotoListDataAdapter(context, photoList, lvPhotoList);
								// Each page 1 load builds a new adapter, so the adapter is
								// registered again here to receive the list's scroll events
								// through the scroll handler.
								scrollHandler.setExtraScrollListener(adapter);
								lvPhotoList.setAdapter(adapter);
							}
		            		// The row count lets the scroll handler judge whether more pages can
		            		// follow; a reply that does not parse counts as 0 rows.
		            		scrollHandler.onPagingFinished(photoMaps.size());
						}else {
							scrollHandler.onPagingFinished(0);
						}
		            }else{
		            	// A reply that is not successful shows the server's message as a toast and
		            	// leaves the list unchanged; a later page can be asked again from the footer.
		            	ToastUtil.showToast(responseEntity.getContentMsg());
		            	// A failed page 1 reply gets no further handling: loading is already
		            	// hidden and no error view is shown.
		            	if (pageIndex > 1) {
		            		scrollHandler.onErrorHappend();
		            	}
		            }
				}
			}
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorMsg,String url) {
				// A transport failure on page 1 shows the loading layer's error views, from which
				// onRetry reloads; later pages report it to the scroll handler.
				if (pageIndex == 1) {
					if (errorType == HttpErrorType.NetWorkError) {
						loadingLayer.showErrorNetTips();
					}else {
						loadingLayer.setErrorTips(errorMsg);
						loadingLayer.showLoadingErrorTips();
					}
				}else {
					//error happend when user paging to next page
					scrollHandler.onErrorHappend();
				}
			}
		});
	}

	@Override
	protected String getFragmentTitle() {
		return "会员图片列表:" + aid;
	}

	@Override
	public void onRetry() {
		// Reloads from page 1, which replaces photoList and the adapter instead of adding to them.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout)view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        // Without the container, nothing is shown or pushed and no page is requested; otherwise
        // page 1 is fetched only when the slide-in ends.
        if (containerLayout != null) {
            containerLayout.startAnimation(containerAnimation);
            FragmentManagerHelper.showFragment(pManager,this);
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
		RelativeLayout containerLayout = (RelativeLayout)view.findViewById(R.id.layout_container);
		Animation containerAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
       if (containerLayout != null) {
           containerLayout.startAnimation(containerAnimation);
           // Popped from the shown stack at once; removal from the manager waits until the
           // slide-out ends.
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
					FragmentManagerHelper.removeFragment(pManager, UserIndexPhotoListFragment.this);
				}
			});
       }
		
	}
	
}
