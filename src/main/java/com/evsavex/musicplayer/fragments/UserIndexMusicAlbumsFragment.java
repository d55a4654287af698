/*
 * Shows a member's albums in a grid, loaded by one asynchronous POST that is sent only after the
 * slide-in animation finishes. onCreateView inflates the layout, sets up the grid, loading layer
 * and empty tip, wires the item click, then starts the animation that shows the fragment and
 * pushes it as the top shown fragment. A successful response replaces albumList and installs a new
 * adapter. A click turns that row's map into a MusicAlbum and opens its song list. The shared
 * LoadingLayer shows progress and errors and calls onRetry. fragmentOutAnimation pops the fragment
 * at once and removes it when its animation ends.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserMusicAlbumListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.MusicAlbum;

import java.util.List;
import java.util.Map;

/**
 * 会员专辑列表
 */
public class UserIndexMusicAlbumsFragment extends BaseUserFramgent implements IOnErrorRetry {

	/**
	 * 标记
	 */
	private static final String TAG = "UserIndexMusicAlbumsFragment";
	/**
	 * 视图
	 */
	private View view;
	
	/**
	 * 应用环境
	 */
	private Context context;	
	/**
	 * 专辑列表适配器
	 */
	private UserMusicAlbumListDataAdapter adapter;
	
	/**
	 * FragmentManager
	 */
	private FragmentManager pManager;
	/**
	 * 专辑列表数据源
	 */
	private List<Map<String, Object>> albumList;
	
	/**
	 * 加载中效果控件
	 */
	private LoadingLayer loadingLayer;
	/**
	 * 用户会员专辑显示列表
	 */
	private GridView mGridView;
	/**
	 * 空数据提示控件
	 */
	private TextView tvEmptyTitle;
	
	public UserIndexMusicAlbumsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// pManager is fetched first because the click handler and both animation methods pass it
		// to FragmentManagerHelper.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());		
		view = inflater.inflate(R.layout.user_musicalbums_fragment, container, false);
		// The order matters: initControl sets mGridView and loadingLayer, which
		// initControlListener and the request callbacks then use.
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	private void initControl() {
		// The application context, not the activity, is what LoadingLayer, the adapter and the
		// HTTP call receive.
		context = ContextHelper.getApplicationContext();
		//init title
		initHeader(view, getString(R.string.user_home_musicalbums_title));
		
		loadingLayer = new LoadingLayer(context);
		mGridView = (GridView) view.findViewById(R.id.musicalbums_gridview);
		// Passing this as the IOnErrorRetry means a retry from the loading layer comes back to
		// onRetry.
		loadingLayer.initLoadingAnimation(view, this);
		//初始化列表空数据提示内容
		tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
		tvEmptyTitle.setText(R.string.musicalbums_empty_tip);
		// AdapterView shows this container instead of the grid while there is no adapter or the
		// adapter is empty, so it covers both the state before loading and an empty result.
		mGridView.setEmptyView(view.findViewById(R.id.empty_layout_container));
	}
	
	private void initControlListener() {
		mGridView.setOnItemClickListener(mListOnItemClick);
	}
	
	/**
	 * Reads albumList, which the request callback fills, so a click is mapped to the data from the
	 * last successful response.
	 */
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		/**
		 * ListView的某一行被点击
		 * @param parent 容器对象
		 * @param conView 点击的对象
		 * @param position 选择视图的位置
		 * @param id 被选择项目的行编号
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View conView, int position, long id) {			
			// albumList stays null until a response parses to a non-null list, so clicks made
			// before that are ignored.
			if(albumList == null)
				return;
			
			// Positions past the end of the current list are ignored rather than read.
			if(position < albumList.size()){
				Map<String, Object> currentAlbumInfor = albumList.get(position);
				if(userInfor != null){
					MusicAlbum musicAlbum = new MusicAlbum();
					musicAlbum.setOwnerId(userInfor.getId());
					// Each row map must hold "albumname", "albumcover" and "id". The id is read
					// through its string form, so it must parse as a whole number.
					musicAlbum.setAlbumName(currentAlbumInfor.get("albumname").toString());
					musicAlbum.setAlbumCover(currentAlbumInfor.get("albumcover").toString());
					musicAlbum.setId(Integer.parseInt(currentAlbumInfor.get("id").toString()));
					/**
					 * 用户专辑列表 -> 专辑歌曲列表
					 */
					AppFragmentUtil.showUserMusicAlbumMusicListFragment(pManager, musicAlbum);
				}
			}
		}
	};

	/**
	 * Sends only m and uid, so every call fetches the whole album list, and pageIndex does not
	 * change the request.
	 */
	protected void requstNetWork(int pageIndex) {
		/**
		 * 会员的专辑列表
		 */
		final HttpParamCollections collections = new HttpParamCollections();	//请求参数集合
		collections.addParams("m", "x");
		collections.addParams("uid", userInfor.getId());
		HttpUtils.doPostAsyn(context, 
				"http://app.musicplayer.example/handle/ProcessHandle.ashx", collections.getParamsString(),new HttpCallBackHanler() {
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				// When the fragment is no longer added, the callback does nothing, so no views of
				// a detached fragment are touched.
				if(isAdded()){
					loadingLayer.hideLoading();
					if(responseEntity.isSuccessed()){
						List<Map<String, Object>> msgData = JsonHepler.getList(responseEntity.getContent());
						// A null parse result leaves the previous list and adapter in place. The
						// loading layer has already been hidden.
						if(msgData != null){
							albumList = msgData;
							adapter = new UserMusicAlbumListDataAdapter(context, albumList);
							mGridView.setAdapter(adapter);
						}
					}else{
						loadingLayer.setErrorTips(responseEntity.getContentMsg());
						loadingLayer.showLoadingErrorTips();
					}
				}
			}
			@Override
			public void onErrorCallBack(HttpErrorType errorType,String errorMsg,String temp) {
				// A network failure gets its own tip. Any other error shows the message passed in.
				if(errorType == HttpErrorType.NetWorkError){
					loadingLayer.showErrorNetTips();
				}
				else{
					loadingLayer.setErrorTips(errorMsg);
					loadingLayer.showLoadingErrorTips();
				}
				
			}
		});
	}
	
	@Override
	public void onRetry() {
		// The loading state is shown again before the reload, because the success path hides it.
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}

	@Override
	protected String getFragmentTitle() {	
		return "会员专辑列表:" + userInfor.getId();
	}

	/**
	 * Animation played when the fragment is shown, loads the list when it ends
	 */
	@Override
	public void fragmentInAnimation() {
		// Without this container no animation runs, the fragment is neither shown nor pushed, and
		// the list is never requested.
		RelativeLayout rMusicAlbumsContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation mfragmentInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		if(rMusicAlbumsContainer != null){
			rMusicAlbumsContainer.startAnimation(mfragmentInAnimation);	
			// The fragment is shown and recorded as top at the start of the animation. The data
			// load waits for its end.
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
					// Loading starts only once the slide-in has finished.
					requstNetWork(1);
				}
			});
		}
	}
	
	/**
	 * Animation played when the fragment leaves, removes it when it ends
	 */
	@Override
	public void fragmentOutAnimation(){		
		RelativeLayout rMusicAlbumsContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation mfragmentOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		if(rMusicAlbumsContainer != null){
			rMusicAlbumsContainer.startAnimation(mfragmentOutAnimation);	
			// The fragment is popped from the top-shown stack right away and removed from the
			// manager only after the slide-out completes.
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
					FragmentManagerHelper.removeFragment(pManager, UserIndexMusicAlbumsFragment.this);
				}
			});
		}
	}	
}
