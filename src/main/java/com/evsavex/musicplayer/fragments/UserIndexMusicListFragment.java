/*
 * Shows a member's songs as a paged list of 20 items per page, filtered by a radio group whose
 * checked child's tag becomes the request's "m" value. Each load is an asynchronous POST with uid,
 * page index and size. Page 1 replaces the list and the adapter, and later pages are appended. The
 * footer list view asks for further pages through onPageScrolled. The attached activity is
 * expected to implement FragmentCommunicationListener, which is handed to each new adapter. Show
 * and remove follow the same pattern: the first page loads after the slide-in ends, and the
 * fragment is removed after the slide-out ends.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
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
 * 用户音乐首页显示列表
 */
public class UserIndexMusicListFragment extends BaseUserFramgent implements IOnErrorRetry{
	/**
	 * log精灵
	 */
	final static String TAG = "UserIndexMusicListFragment";
	
	/**
	 * 应用环境
	 */
	private Context context;

	/**
	 * 经典动画界面容器
	 */
	private RelativeLayout containerLayout;
	/**
	 * FragmentManager
	 */
	private FragmentManager pManager;
	/**
	 * 加载中效果控件
	 */
	private LoadingLayer loadingLayer;
	/**
	 * 音乐列表控件
	 */
	private ListViewWithLoadingFooter mListView;
	/**
	 * 数据源
	 */
	private List<MusicBasicEntity> musicBasicEntities;	
	/**
	 * 适配器
	 */
	private UserMusicListDataAdapter mAdapter;
	/**
	 * RadioGroup点击后的参数
	 */
	private String method;

	/**
	 * 视图
	 */
	private View view;
	/**
	 * use to action sth event
	 */
	private FragmentCommunicationListener callBackHander;
	/**
	 * The control has been initialized
	 */
	private boolean isInited = false;
	/**
	 * RadioGroup 切换控件
	 */
	private RadioGroup rgpFilter;
    /**
     * 没有数据
     */
    private TextView tvEmptyTitle;
    
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement the listener, the exception is thrown and caught at
        // once and only printed, so attaching continues with callBackHander left null, and that
        // null is passed to the adapter.
        if (activity instanceof FragmentCommunicationListener)
        	callBackHander =(FragmentCommunicationListener)activity;
        else
        {
            try {
				throw new Exception("未实现接口ICallBackListener");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_musiclist_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		// initControl must run before fragmentInAnimation, because it sets containerLayout and
		// context, which the animation uses.
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	private void initControl() {
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		//init title
		initHeader(view, getString(R.string.user_index_musiclist_title));
		rgpFilter = (RadioGroup) view.findViewById(R.id.filter_nav);
		// This is the filter value used until the user changes the radio selection.
		method = "t";
		containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		mListView = (ListViewWithLoadingFooter) view.findViewById(R.id.lv_musiclist);
		loadingLayer.initLoadingAnimation(view, this);
		// Matches the "size" of 20 sent with each request, so the list view and the server agree
		// on page length.
		mListView.setPageSize(20);
		// The same forwarding listener is registered again in initControlListener.
		mListView.setOnPageSrollListener(new OnPageScrollListener() {			
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});
		// Only the selected state is set here, not the checked state, so onCheckedChanged does not
		// fire and no extra request is sent.
		rgpFilter.getChildAt(0).setSelected(true);
		tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
		tvEmptyTitle.setText(R.string.musiclist_hot_empty_tip);
	}
	
	/**
	 * 初始化控件监听事件
	 */
	private void initControlListener() {		
		//设置筛选下的事件处理		
		rgpFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//禁用其余children的hover效果
				int childCounts = group.getChildCount();
				// Clears the selected look on every child except the checked one, since the
				// selected state is managed by hand and not by checking.
				for (int i = 0; i < childCounts; i++) {
					if(group.getChildAt(i).getId() != checkedId) {
						group.getChildAt(i).setSelected(false);
					}
				}
				//实现child的hover效果
				View selectBtn = group.findViewById(checkedId);
				selectBtn.setSelected(true);
				// Each radio child's tag holds the filter value that is sent as "m".
				method = selectBtn.getTag().toString();
				// A filter change starts again from page 1, so the response replaces the old
				// results instead of being appended to them.
				mListView.setCurrentPageIndex(1);
				loadingLayer.showLoadingTips();
				requstNetWork(1);
			}
		});
		//处理下拉加载更多数据时的逻辑事件
		mListView.setOnPageSrollListener(new OnPageScrollListener() {
			
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});
	}
	
	protected void requstNetWork(final int pageIndex){
		/**
		 * 会员的歌曲收藏列表
		 */
		final HttpParamCollections collections = new HttpParamCollections();	//请求参数集合
		collections.addParams("m", method);
		collections.addParams("uid", userInfor.getId());
		// pi is the 1-based page index. Page 3, for example, asks for items 41 to 60 at 20 per
		// page.
		collections.addParams("pi", pageIndex);//页索引
		collections.addParams("size", 20); //分页大小
		HttpUtils.doPostAsyn(context, 
				"http://app.musicplayer.example/handle/ProcessHandle.ashx", collections.getParamsString(),new HttpCallBackHanler() {
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				if(isAdded()){
					loadingLayer.hideLoading();
					
					if(responseEntity.isSuccessed()){
						List<MusicBasicEntity> listTemp = JsonHepler.getListEnityFromJsonString(responseEntity.getContent(), new TypeToken<List<MusicBasicEntity>>(){}.getType());
						if(listTemp != null){
							// For later pages the items are appended to the existing list and the
							// adapter is refreshed. For example, page 1 gives 20 items, and then
							// page 2 with 20 more gives 40 rows. Page 1 installs a new list and
							// adapter instead.
							if(pageIndex != 1){
								for (int i = 0; i < listTemp.size(); i++) {
									musicBasicEntities.add(listTemp.get(i));
								}
								mAdapter.notifyDataSetChanged();
							}
							else{
								musicBasicEntities = listTemp;
								mAdapter = new UserMusicListDataAdapter(context, musicBasicEntities, callBackHander);
								mListView.setAdapter(mAdapter);
							}
							// Reports how many items this page returned to the footer list view.
							mListView.onPageFinished(listTemp.size());
						}
						else{
							// A null result on page 1 removes the adapter so that old rows
							// disappear. On any page the footer is told that zero items arrived
							// and the empty view is attached.
							if(pageIndex == 1) {
								mListView.setAdapter(null);
							}							
							mListView.onPageFinished(0);
							//Show the empty layer
							mListView.setEmptyView(view.findViewById(R.id.empty_layout_container));
						}
					}
					else{
						// Only appended pages report the error to the footer list view. Every
						// failure shows the error tip.
						if(pageIndex > 1)
							mListView.onErrorHappend();
						loadingLayer.setErrorTips(responseEntity.getContentMsg());
						loadingLayer.showLoadingErrorTips();
					}
				}				
			}
			
			@Override
			public void onErrorCallBack(HttpErrorType errorType,String errorMsg,String temp) {
				if(errorType == HttpErrorType.NetWorkError){
					loadingLayer.showErrorNetTips();
				}
				else{
					loadingLayer.setErrorTips(errorMsg);
					loadingLayer.showLoadingErrorTips();
				}
				// As on the failure path above, a failed load of a later page also tells the list
				// view that the page failed.
				if(pageIndex > 1)
					mListView.onErrorHappend();
			}
		});
	}
	
	
	/**
	 * 可见状态变化时调用
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isInited) {
			isInited = true;
		}
	}
	@Override
	protected String getFragmentTitle() {
		return "会员歌曲列表:" + userInfor.getId();
	}
	
	@Override
	public void fragmentInAnimation() {
		// Uses the application context set in initControl, so this method needs initControl to
		// have run.
		Animation mfragmentInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		if(containerLayout != null){
			containerLayout.startAnimation(mfragmentInAnimation);
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			mfragmentInAnimation.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The first page is requested only after the slide-in ends, and with whatever
					// method is current, "t" at that point.
					requstNetWork(1);
				}
			});
		}		
	}

	@Override
	public void fragmentOutAnimation() {
		Animation mfragmentOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		if(containerLayout != null){
			containerLayout.startAnimation(mfragmentOutAnimation);
			// Popped from the top-shown stack immediately; removal from the manager waits for the
			// slide-out to end.
			FragmentManagerHelper.popTopShowFragment();
			mfragmentOutAnimation.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper.removeFragment(pManager, UserIndexMusicListFragment.this);
				}
			});
		}
	}
	@Override
	public void onRetry() {
		// Retry always reloads page 1, so it replaces the list rather than repeating the page that
		// failed.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}
}
