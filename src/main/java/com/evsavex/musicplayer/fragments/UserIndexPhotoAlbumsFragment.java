/*
 * Shows a paged list of one member's photo albums, loaded from a server, and opens an album's
 * photo list when a row is tapped. onCreateView inflates the layout, wires the list, empty view
 * and scroll pager, then starts the slide-in animation. Page 1 is requested only when that
 * animation ends; later pages are requested by the scroll handler as the user reaches the end of
 * the list. A page 1 reply replaces albumList and builds a new adapter, while later pages are
 * added to the same list. fragmentOutAnimation pops this fragment from the helper's shown stack
 * and removes it once the slide-out ends.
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

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserPhotoAlbumListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.AutoGetDataScrollHandler;
import com.common.CommonFooterViewUtil;
import com.common.JsonHepler;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

import java.util.List;
import java.util.Map;

/**
 * Passed as the IOnErrorRetry to loadingLayer.initLoadingAnimation, so the loading layer's error
 * view can call onRetry, which reloads from page 1.
 */
public class UserIndexPhotoAlbumsFragment extends BaseUserFramgent implements IOnErrorRetry {

	private static final String TAG = "UserIndexPhotoAlbumsFragment";

	private View view;
	private LoadingLayer loadingLayer;
	private TextView tvEmptyTitle;
	private Context context;
	/** 相册列表*/
	private ListView lvAlbumsList;
	/**相册列表数据*/
	private List<Map<String,Object>> albumList;
	private UserPhotoAlbumListDataAdapter adapter;
	private AutoGetDataScrollHandler scrollHandler;
	
	/**
	 * Support fragment manager of the host activity, taken in onCreateView and used to show this
	 * fragment, remove it and open the photo list.
	 */
	private FragmentManager pManager;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before fragmentInAnimation runs, because that method passes it to
		// showFragment.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.user_photo_albums, container, false);
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	private void initControl() {
		// The application context, not the activity, is what the loading layer, scroll handler,
		// request and adapter are given.
		this.context = ContextHelper.getApplicationContext();
		initHeader(view, getString(R.string.photoalbums_title));
		loadingLayer = new LoadingLayer(context);
		lvAlbumsList = (ListView)view.findViewById(R.id.lv_photoalbumlist);
		
		//loading animation
		loadingLayer.initLoadingAnimation(view, this);
		//empty text
		tvEmptyTitle = (TextView)view.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText(R.string.photoalbums_empty_tip);
        
        // The empty container shows whenever the adapter has no rows, for example when page 1
        // parses to an empty list.
        lvAlbumsList.setEmptyView(view.findViewById(R.id.empty_layout_container));
        scrollHandler = new AutoGetDataScrollHandler(context,lvAlbumsList,true);
        // Each page index the scroll handler asks for is fetched by requstNetWork, which reports
        // back through onPagingFinished or onErrorHappend.
        scrollHandler.setOnPageSrollListener(new OnPageScrollListener() {
			@Override
			public void onPageScrolled(int pageIndex) {
				requstNetWork(pageIndex);
			}
		});
        
	}
	
	private void initControlListener(){
		lvAlbumsList.setOnItemClickListener(mListOnItemClick);
	}
	
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View conView,
                int position, long arg3) {
            // The size check skips positions past the loaded rows, such as the footer added on
            // page 1: with 20 albums, position 20 is the footer and is ignored.
            if(albumList != null && position < albumList.size()){
            	Bundle bundle = new Bundle();
            	bundle.putInt("uid", userInfor.getId());
            	// The row's id value is turned into a string and parsed, so a value that is not a
            	// plain integer string throws NumberFormatException.
            	bundle.putInt("aid",Integer.parseInt(albumList.get(position).get("id").toString()));
            	bundle.putString("title", albumList.get(position).get("albumname").toString());
            	// The member is sent under data next to uid, aid and title; the photo list
            	// fragment reads aid and title from these arguments.
            	bundle.putParcelable("data", userInfor);
            	AppFragmentUtil.showUserPhotoListFragment(pManager,bundle);
            }
        }
    };
	
	
	@SuppressWarnings("unchecked")
	protected void requstNetWork(final int pageIndex) {
		HttpParamCollections collections = new HttpParamCollections();
		// m selects the server action, pi is the page index starting at 1, and pz asks for 20 rows
		// per page.
		collections.addParams("m", "am");
		collections.addParams("uid", userInfor.getId());
		collections.addParams("pi", pageIndex);
		collections.addParams("pz", 20);
		
		HttpUtils.doPostAsyn(context, "http://app.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				//保证列表在显示时去处理数据
				if(isAdded()){
					loadingLayer.hideLoading();
		            if(responseEntity.isSuccessed()){
		            	List<Map<String, Object>> albumsMaps = JsonHepler.getList(responseEntity.getContent());
		            	if (albumsMaps != null) {
		            		// Page 1 resets the pager and footer and replaces both the list and
		            		// the adapter, so a retry starts over instead of adding duplicate
		            		// rows.
		            		if (pageIndex == 1) {//pageIndex==1 default
		            			scrollHandler.initFooter();
	    		                CommonFooterViewUtil.addViewToTargetFooter(context,lvAlbumsList, R.layout.common_footer);
	    		                
		            			albumList = albumsMaps;
		            			adapter = new UserPhotoAlbumListDataAdapter(context, albumList);
		            			lvAlbumsList.setAdapter(adapter);
							}else{
								// Later pages are added to the list the adapter already holds, and
								// the adapter is then told to redraw.
								for (int i = 0; i < albumsMaps.size(); i++) {
									albumList.add(albumsMaps.get(i));
								}
								adapter.notifyDataSetChanged();
							}
		            		// The row count lets the scroll handler judge whether more pages
		            		// remain; a reply that does not parse is reported as 0 rows.
		            		scrollHandler.onPagingFinished(albumsMaps.size());
						}else {
							scrollHandler.onPagingFinished(0);
						}
		            }else if (pageIndex == 1) {
		            	loadingLayer.setErrorTips(responseEntity.getContentMsg());
		            	loadingLayer.showLoadingErrorTips();
		            }else {
		            	scrollHandler.onErrorHappend();
		            }
				}
			}
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorMsg,String url) {
				// Only page 1 uses the loading layer: a network error gets its own view, and any
				// other error shows errorMsg.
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
		return "会员相册列表:" + userInfor.getId();
	}

	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		requstNetWork(1);
	}

	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout)view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        // Without the container, the animation is skipped, and so are the show call, the push and
        // the first request.
        if (containerLayout != null) {
            containerLayout.startAnimation(containerAnimation);
            // The fragment is shown and pushed as the top shown fragment before the animation
            // ends; fragmentOutAnimation pops it again.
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
					// The first request waits until the slide-in has finished.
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
           // The pop happens at once, but removal from the manager waits for the slide-out to end,
           // so the view stays visible while it animates.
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
					FragmentManagerHelper.removeFragment(pManager, UserIndexPhotoAlbumsFragment.this);
				}
			});
       }
		
	}
	
}
