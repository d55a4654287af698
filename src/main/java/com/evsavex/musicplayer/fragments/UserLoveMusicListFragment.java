/*
 * Shows the logged-in user's loved songs as a paged list inside a fragment that slides in and out.
 * Creating the view inflates the layout, binds the controls and listeners, then starts the
 * slide-in animation. The first page request goes out only when that animation ends, and only for
 * a logged-in user. Each page arrives through an asynchronous POST whose callback either replaces
 * the shared list and adapter (page 1) or appends to them (later pages), while the footer list
 * view reports further page indexes on scroll. The loading layer covers first-page progress and
 * errors, and calls back into onRetry.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.LovedMusicListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.FragmentCommunicationListener;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.JsonHepler;
import com.common.ToastUtil;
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

public class UserLoveMusicListFragment extends BaseNormalFragment implements
		OnFragmentAnimationListener, IOnErrorRetry {
	

	  final static String TAG = "LoveMusicListFragment" ;

	  
	  
	  private Context context;
	  private TextView tvFragmentTitle;
	  private ListViewWithLoadingFooter mListView;
	  private FragmentManager fragmentManager;
	  
	  private View view;//整个Fragment的根View
	 
	  private LinearLayout playAllContainer;    //播放全部容器

	  private LovedMusicListDataAdapter mAdapater; //列表适配器
	  
	  private LoadingLayer loadinglayer;
	  
	  /**
	   * Page index of the latest request; it starts at 1 so that the slide-in animation loads the
	   * first page, and the footer's scroll callback overwrites it.
	   */
	  int currentPageIndex =1;

	  /***
	   * 回调接口，为了实现Fragment与任一Activity的通信
	   */
	  private FragmentCommunicationListener callBackHander;

	  /**
	   * Keeps the host activity as the callback handed to each new adapter. If the activity does
	   * not implement the interface, the exception is created and caught right here, so attaching
	   * goes on with callBackHander left null.
	   */
	  @Override
	  public void onAttach(Activity activity) {
		  super.onAttach(activity);
		  if(activity instanceof FragmentCommunicationListener){
			  callBackHander = (FragmentCommunicationListener)activity;
		  }else{
			  try {
				  throw  new Exception("未实现接口ICallBackListener");
			  }catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	 }
	  
	  
	  /**
	   * 存储喜欢音乐列表 
	   */
	  private List<MusicBasicEntity> list;
	
	

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		  
			  // The root view must exist before initControl and the animation methods run, since
			  // they all look up child views from it.
			  view = inflater.inflate(R.layout.user_lovedmusiclist_fragment, container, false);
			  fragmentManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		      initControl();
		      initControlListener();
		      fragmentInAnimation();
		  
		 return view;
	 }
	

	 private void initControl(){
		  context = ContextHelper.getApplicationContext();
		  loadinglayer = new LoadingLayer(context);
		  // Hooks the loading layer onto the root view with this fragment as its retry target,
		  // then shows the loading tips until the first page succeeds.
		  loadinglayer.initLoadingAnimation(view, this);
		  loadinglayer.showLoadingTips();
		  
		  playAllContainer = (LinearLayout)view.findViewById(R.id.playallContainer);
		  tvFragmentTitle = (TextView)view.findViewById(R.id.tv_topfragment_title);
		  mListView = (ListViewWithLoadingFooter)view.findViewById(R.id.lv_musiclist);
		  //page size 设置与服务端约定的每页数据数一致
		  mListView.setPageSize(20);
	  }
	  
	  
	  /***
	   * 对控制器进行事件侦听
	   */
	  private void initControlListener(){
		  	
		  	tvFragmentTitle.setText(R.string.user_love_musiclist);

			tvFragmentTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					fragmentOutAnimation();
				}
			});
			
			playAllContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Play all replaces the playlist with only the songs loaded so far: with pages
					// 1 and 2 loaded (20 + 13 items), 33 songs are queued in list order.
					if(list==null || list.size() ==0){
						return;
					}
	
					PlayListUtils.clearUpPlayList();
					
					for (int i=0 ;i< list.size();i++){
						PlayListUtils.addNewMusicToPlayList(context, list.get(i));
					}

					ToastUtil.showToast(R.string.common_add_to_play);

				}
			});

			mListView.setOnItemClickListener(mLeftListOnItemClick);

			mListView.setOnPageSrollListener(new OnPageScrollListener() {

				@Override
				public void onPageScrolled(int pageIndex) {
					// Stores the index the footer asks for, so the animation path sees the latest
					// page, then fetches that page.
					currentPageIndex = pageIndex;
					getLovedMusicList(currentPageIndex);
				}
			});
			
	  }

	  
	  /***
	   * 获得数据
	   */
	  private void getLovedMusicList(final int pageIndex){

		  
		  HttpParamCollections collections =new HttpParamCollections();

		  collections.addParams("m", "k");
		  // getLoginedUser() is dereferenced without a check, so this expects a logged-in user.
		  collections.addParams("uid", UserAuthUtil.getLoginedUser().getId());
		  collections.addParams("pi", pageIndex);
		  //page size 设置与服务端约定的每页数据数一致
		  collections.addParams("size", 20);
		  
		  HttpUtils.doPostAsyn(context, "http://app.musicplayer.example/handle/ProcessHandle.ashx",
				  collections.getParamsString(),new HttpCallBackHanler() {

					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						if (responseEntity.isSuccessed()) {
							// 隐藏加载提示
							if (pageIndex == 1) {
								loadinglayer.hideLoading();
							}
							// The content is parsed as a JSON array of songs; a null result is
							// reported to the footer as an empty page.
							List<MusicBasicEntity> listTemp = JsonHepler.getListEnityFromJsonString(
											responseEntity.getContent(),
											new TypeToken<List<MusicBasicEntity>>() {}.getType());
	
							if (listTemp != null) {
								// Later pages append to the list the adapter already holds, so
								// page 1 must have loaded first; for example, page 2 with 13 songs
								// grows a 20-item list to 33. Page 1, from the first load or a
								// retry, drops the old list and binds a fresh adapter.
								if (pageIndex != 1) {
									// 非第一页数据
									for (int i = 0; i < listTemp.size(); i++) {
										list.add(listTemp.get(i));
									}
									mAdapater.notifyDataSetChanged();
								} else {
									// 重新获得数据绑定数据
									list = listTemp;
	
									mAdapater = new LovedMusicListDataAdapter(getActivity(), list,
											callBackHander);
									mListView.setAdapter(mAdapater);
	
								}
	
								// Tells the footer how many items this page brought, for example
								// 20 for a full page or 13 for a short one.
								mListView.onPageFinished(listTemp.size());
	
							} else {
								mListView.onPageFinished(0);
							}
						} else {
							// 返回数据状态异常失败 Toast 提示
							ToastUtil.showToast(responseEntity
									.getContentMsg());
							// Page 1 gets the loading layer's retry, a later page the footer's.
							if (pageIndex == 1) {
								loadinglayer.setErrorTips(responseEntity.getContentMsg());
								loadinglayer.showLoadingErrorTips();
							} else {
								mListView.onErrorHappend();
							}
						}
				  }
  
					@Override
					public void onErrorCallBack(HttpErrorType errorType,String errorMsg, String url) {

						// Transport errors always switch the loading layer to an error state,
						// whatever the page; for pages after the first, the footer is also set to
						// its error state.
						if(errorType == HttpErrorType.NetWorkError){
							loadinglayer.showErrorNetTips();
						}else{
							loadinglayer.setErrorTips(errorMsg);
							loadinglayer.showLoadingErrorTips();
						}
						
						if(pageIndex>1){// 非第一页显示错误状态
							mListView.onErrorHappend();
						}
					}
		  		});
		  }
		  
	  /***
	   * 左侧歌曲列表项点击事件
	   */
	  AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener(){
		 @Override
		 public void onItemClick(AdapterView<?> arg0, View conView,int position, long arg3) {
			 if(list!=null && position<list.size()){
					
				 MusicBasicEntity  localentity = list.get(position);
				  // A song already in the playlist is left alone. Any other song replaces the
				  // whole playlist as its only entry, and the adapter is redrawn so its rows can
				  // reflect the new playlist.
				  if(!PlayListUtils.getPlayList().contains(localentity)){
						PlayListUtils.clearUpPlayList();
						PlayListUtils.addNewMusicToPlayList(context, localentity);
						mAdapater.notifyDataSetChanged();

				  }
			 }
		 }
	 } ;
    

	
	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		// Shows this fragment and pushes it onto the helper's top-fragment stack as the slide
		// starts. Loading waits for onAnimationEnd and is skipped when no user is logged in, which
		// leaves the loading tips showing.
		Animation containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);

		// If the layout has no container view, nothing is shown, pushed or loaded.
		if (containerLayout != null) {

			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(fragmentManager, this);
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

					if(UserAuthUtil.isUserLogined()){
						getLovedMusicList(currentPageIndex);
					}
				}
			});
		}
	
	}





	@Override
	protected String getFragmentTitle() {
		return "会员喜欢歌曲列表" ;
	}	

	@Override
	public void fragmentOutAnimation() {
		
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		
		
		Animation containerAnimation =AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_right);
		 
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			 // The fragment leaves the top-fragment stack at once, but it is removed from the
			 // fragment manager only after the slide-out finishes, so its view stays visible while
			 // it animates.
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
					FragmentManagerHelper.removeFragment(fragmentManager, UserLoveMusicListFragment.this);
				}
			});
		}
		
	}

	
	/***
	 * 重新请求数据接口回调事件
	 */
	@Override
	public void onRetry() {
		// A retry always restarts from page 1, which rebuilds the list and the adapter rather than
		// repeating the failed page.
		loadinglayer.showLoadingTips();
		getLovedMusicList(1);
	}
}
