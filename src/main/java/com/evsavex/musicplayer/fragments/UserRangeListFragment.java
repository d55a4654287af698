/*
 * Shows a paged ranking of member users whose request URL and heading come from the fragment
 * arguments. The view is inflated, the controls and the page-scroll listener are bound, and the
 * arguments are read; the slide-in animation then triggers the first GET if no adapter exists yet.
 * Each request runs through an async helper and hands its body to the processHandle callback. That
 * callback parses the body, stamps the heading with the server's update date on the first success,
 * and either creates the adapter or appends to the shared user list. Clicking a row opens that
 * user's index fragment.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserListDataAdapter;
import com.evsavex.musicplayer.base.BaseNormalFragment;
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
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/****
 * 会员用户排行榜
 *
 */
public class UserRangeListFragment extends BaseNormalFragment  implements OnFragmentAnimationListener , IOnErrorRetry {

	   final static String TAG = "HotUserListFragment";
	
	  ImageView imgBack;
	  
	  ListViewWithLoadingFooter mListView;
	
	  UserListDataAdapter mAdapter;
	
	  LoadingLayer loadingLayer;
	  
	  FragmentManager pManager;
	  
	  Context context;

	  View view ;
	  
	  View rootView;
	  
	  TextView tvCataLogTitle;
	  
	  String dataUrl;

	  IProcessHttpData processHandle;
	  
	  /**
	   * Index of the most recent request; the scroll listener updates it, and onRetry and the
	   * animation reuse it.
	   */
	  int currentPageIndex =1;
	  
	  List<Users> listUsers ;
	  
	  boolean  isScrollToLastData=false;
	  
	  boolean isLoadingData=false;
	  
	  boolean isHasMoreData=true; 
	  
	  String tempTitle;
	  /**
	   * _title keeps the argument title unchanged for getFragmentTitle, while tempTitle gains the
	   * date suffix.
	   */
	  String _title;//一级标题
	  String _methodUrl;
	  int tabCounts;
	  
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

		 view = inflater.inflate(R.layout.recent_hotuserlist_fragment, container, false);
		 pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		 // initControl must run before initControlListener, which writes to the title view that
		 // initControl looks up. The scroll listener set there reads dataUrl only when a later
		 // page is requested, by which time initControlListener has filled it.
		 initControl();
		 initControlListener();
	     fragmentInAnimation();
		 return view;
	 }
	 
	 private void initControl(){
		  context = ContextHelper.getApplicationContext();
		  loadingLayer=new LoadingLayer(context);
		  mListView = (ListViewWithLoadingFooter)view.findViewById(R.id.lv_userlist);
		  tvCataLogTitle=(TextView)view.findViewById(R.id.music_catalog_name);
		  loadingLayer.initLoadingAnimation(view, this); 
		  //page size 设置与服务端约定的每页数据数一致
		  mListView.setPageSize(20);

		  mListView.setOnPageSrollListener(new OnPageScrollListener() {

				@Override
				public void onPageScrolled(int pageIndex) {
					
					currentPageIndex = pageIndex;
					// Example: a url argument ending in ?t=1 becomes ?t=1&size=20, and the second
					// page is requested as ?t=1&size=20&pi=2.
					requstNetWork(dataUrl +"&pi="+pageIndex, context);
					
				}
			});
	 }
		
	  private void initControlListener(){
		  
		  Bundle bundle = getArguments();
		  // getArguments() is dereferenced directly, so this fragment must be created with a
		  // bundle holding url and title.
		  dataUrl = bundle.getString("url")+"&size=20";
		
		  tempTitle = bundle.getString("title");
		  _title=tempTitle;
		  tvCataLogTitle.setText(tempTitle);
		  
		  tvCataLogTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragmentOutAnimation();
				}
		  });
		  
          processHandle = new IProcessHttpData() {

        	@Override
  			public void processData(String data) {
            	  
            	  // A result can arrive after the fragment has been detached; returning early
            	  // avoids touching views or calling getString without an attached activity.
            	  if(!isAdded()){
            		  return ;
            	  }
            	  
            	  HttpContentEntity contentEntity =  JsonHepler.getContentEntity(data);

            	  if(contentEntity.isSuccessed()){
            		  
            		  // Only the first successful response, while no adapter exists, adds the date
            		  // suffix. Date.getMonth() is zero-based, hence the +1: a server time of 5
            		  // March passes 3 and 5 to the format string.
            		  if( mAdapter == null){
            			  Date dt = contentEntity.getServieTime();
            			  tempTitle=tempTitle+"("+ String.format(getString(R.string.ranklist_tv_last_update), dt.getMonth()+1, dt.getDate())+")";
                		  tvCataLogTitle.setText(tempTitle);
            		  }
            		  
            		  List<Users> temList = JsonHepler.getListEnityFromJsonString(contentEntity.getContent(),
   								new TypeToken<List<Users>>() {}.getType());   
            		  
            		if(temList!=null){
            			
                		  // No adapter means this is the first page, so the parsed list becomes
                		  // the shared list. Otherwise the items are appended in order; for
                		  // example, 20 users plus a page of 8 gives 28.
                		  if (mAdapter== null){
                			  listUsers  = temList;
                			  mAdapter=new UserListDataAdapter(context, listUsers);
                			  mListView.setAdapter(mAdapter);
                		  }else{
		            			  if(temList!=null){
		            				  for (int i =0 ;i< temList.size();i++){
		            					  listUsers.add(temList.get(i));
		            				  }
		            			  }
		            			  mAdapter.notifyDataSetChanged();
                		  }
                		  // Reports this page's item count to the footer; a null parse is reported
                		  // as 0.
                		  mListView.onPageFinished(temList.size());
                		  
            		  		}else{
            		  			
            		  			mListView.onPageFinished(0);
            		  		}
            		  
            		  			
            	  	}else{
            		    //返回数据异常 列表显示错误状态
            	  		mListView.onErrorHappend();
            	  	}
            	  
          		
          		}

			};
		  
		  mListView.setOnItemClickListener(mListOnItemClick);
	  }
	  
	  
	  /**
	   * 请求网络
	 * @param context 
	   */
	  protected void  requstNetWork(final String  url,final Context context){
		  
		  Log.i(TAG, "开始加载数据"+url);
		
		    // The GET is done by the callable passed to doAsync. Its result reaches the ICallback,
		    // which updates the loading layer and hands the body to processHandle.
		    AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() {
				@Override
				public HttpResponseEntity call() {
					return HttpUtils.doGet(context, url);
				}
			},new ICallback<HttpResponseEntity>() {
				@Override
				public void onCallback(HttpResponseEntity pCallbackValue) {
					  // A failed request shows the network error tips only while no adapter
					  // exists. Once data is bound, the response goes on to processData like a
					  // successful one.
					  if (!pCallbackValue.isSuccessed() && mAdapter == null) {
						  loadingLayer.showErrorNetTips();
					  } else {
						  //隐藏加载提示
						  if(currentPageIndex ==1){
							  loadingLayer.hideLoading();
						  }
						  processHandle.processData(pCallbackValue.getResponseContent());
					  }  }
			 });
	  }
	  

	  /***
	   * 用户列表项点击事件
	   */
	  AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener(){
		 @Override
		 public void onItemClick(AdapterView<?> arg0, View conView,int position, long arg3) {
			 if(listUsers!=null && position<listUsers.size()){
				 
				 // Opens the user index fragment for the clicked user's id through this fragment's
				 // manager.
				 AppFragmentUtil.showUserIndexFragment(pManager, listUsers.get(position).getId());

			 }
		 }
	 } ;



	@Override
	public void fragmentInAnimation() {
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);

		if (containerLayout != null) {

			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(pManager, UserRangeListFragment.this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				  // The loading tips and the request are both skipped once an adapter exists, so
				  // showing the fragment again does not reload the first page.
				  if(mAdapter == null){
					  loadingLayer.showLoadingTips();
				  }
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

                   if(mAdapter == null){
                	   requstNetWork(dataUrl +"&pi="+currentPageIndex, context); 
                   }
				}
			});
		}
	
	}
	

	@Override
	public void fragmentOutAnimation() {
		
		RelativeLayout containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		
		
		Animation containerAnimation =AnimationUtils.loadAnimation(context,R.anim.slide_out_right);
		 
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			 // Leaves the top-fragment stack at once; removal from the manager waits for the
			 // slide-out to end.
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
					FragmentManagerHelper.removeFragment(pManager, UserRangeListFragment.this);
				}
			});
		}
		
	}
	
	
	/***
	 * 重新请求数据接口回调事件
	 */
	@Override
	public void onRetry() {
		loadingLayer.showLoadingTips();
		// Retries the last requested page with currentPageIndex unchanged, so a failed page 3 is
		// requested again as page 3.
		requstNetWork(dataUrl +"&pi="+currentPageIndex, context);
	}
	@Override
	protected String getFragmentTitle() {
		return "会员排行榜:" + _title;
	}	
}
