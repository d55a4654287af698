/*
 * Shows one full, paged ranking of users, taking its endpoint and title from the fragment
 * arguments. On creation the view slides in, registers itself as the top shown fragment and shows
 * the loading layer; page 1 is requested only when the slide-in ends. Scrolling the list asks for
 * further pages, which are appended to the same adapter. Each page request adds "&pi=<page>" to
 * the argument URL plus "&size=20". Tapping the title slides the view out and removes the fragment
 * once the animation ends.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserSignListDataAdapter;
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
import com.entity.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserSignListFragment extends BaseNormalFragment implements OnFragmentAnimationListener,IOnErrorRetry
{
	static final String TAG="HotUserListFragment";
	/**
	 * One-based index of the page last requested. The scroll listener updates it, the callback
	 * uses it to hide the loading layer only for page 1, and onRetry re-requests it.
	 */
	int currentPageIndex = 1;
	String dataUrl;
	boolean isScrollToLastData=false;
	boolean isLoadingData=false;
	boolean isHasMoreData=true;

	String _title;
	String _methodUrl;
	FragmentManager pManager,fragmentManager;
	IProcessHttpData processHandle;
	Context context;
	View view,rootView;
	ListViewWithLoadingFooter mListView;
	LoadingLayer loadingLayer;
	List<UserData> listUserData;

	UserSignListDataAdapter mAdapter;
	String tempTitle;
	TextView tvCataLogTitle;
	
	int tabCounts;
	ImageView imgBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.usersignlist_more_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		fragmentManager=FragmentManagerHelper.getSupportFragmentManager(this);
		
		initControl();
		initControlListener();
		fragmentInAnimation();
		return view;
	}
	
	private void initControl()
	{
		context = ContextHelper.getApplicationContext();
		
		loadingLayer = new LoadingLayer(context);
		mListView=(ListViewWithLoadingFooter)view.findViewById(R.id.lv_userlist);
		tvCataLogTitle=(TextView)view.findViewById(R.id.music_catalog_name);
		
		loadingLayer.initLoadingAnimation(view, this);
		
		// Kept equal to the size=20 query parameter appended to dataUrl in initControlListener, so
		// the list's page size matches each requested page.
		mListView.setPageSize(20);
		mListView.setOnPageSrollListener(new OnPageScrollListener()
		{
			@Override
			public void onPageScrolled(int pageIndex) 
			{
				currentPageIndex=pageIndex;
				// With the "url" argument ending in "?m=o", page 2 requests "…?m=o&size=20&pi=2".
				requstNetWork(dataUrl+ "&pi=" + pageIndex,context);
			}
		});
	}

	private void initControlListener()
	{
		// The arguments must carry "url" and "title". If no Bundle was set, getString is called on
		// null and throws. The URL must already contain a query string, because parameters are
		// appended with "&".
		Bundle bundle=getArguments();
		dataUrl=bundle.getString("url")+"&size=20";
		tempTitle=bundle.getString("title");
		
		tvCataLogTitle.setText(tempTitle);
		tvCataLogTitle.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				fragmentOutAnimation();
			}
		});
		
		// Turns one page of response text into list rows. If the content entity fails, the list's
		// error footer is shown. If parsing yields null, the page is reported with 0 items.
		// Otherwise onPageFinished gets the number of rows on this page, for example 20 for a full
		// page.
		processHandle=new IProcessHttpData() 
		{
			@Override
			public void processData(String data) 
			{
				final HttpContentEntity contentEntity=JsonHepler.getContentEntity(data);
				if(contentEntity.isSuccessed())
				{
					List<UserData> templist=JsonHepler.getListEnityFromJsonString(contentEntity.getContent(), new TypeToken<List<UserData>>() {}.getType());
					if(templist!=null)
					{
						// A null adapter means this is the first successful page. Later pages are
						// added one by one to listUserData, the list given to the adapter, and
						// then notifyDataSetChanged redraws.
						if(mAdapter!=null)
						{
							for (int i=0;i<templist.size();i++) 
							{
								listUserData.add(templist.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							listUserData=templist;
							mAdapter=new UserSignListDataAdapter(context,pManager,listUserData);
							mListView.setAdapter(mAdapter);
						}
						
						mListView.onPageFinished(templist.size());
					}
					else
					{
						mListView.onPageFinished(0);
					}
				}
				else
				{
					mListView.onErrorHappend();
				}
			}
		};
	}

	protected void requstNetWork(final String url, final Context context)
	{
		Log.i(TAG, "开始加载数据"+url);
		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() 
		{
			@Override
			public HttpResponseEntity call() {
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() 
		{
			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) 
			{
				// The full-screen network error tip is used only before any page has built the
				// adapter. Once the adapter exists, every response goes to processData, whether or
				// not it succeeded.
				if(!pCallbackValue.isSuccessed()&& mAdapter==null)
				{
					loadingLayer.showErrorNetTips();
				}
				else
				{
					// Only the first page is covered by the loading layer. Later pages rely on the
					// list's own footer.
					if(currentPageIndex==1)
					{
						loadingLayer.hideLoading();
					}
					processHandle.processData(pCallbackValue.getResponseContent());
				}
			}
		});
	}
	
	@Override
	public void fragmentInAnimation() 
	{
		// If layout_container is missing, nothing animates, the fragment is not shown or pushed,
		// and no request is ever made.
		RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_in_right);
		if (containerLayout != null)
		{
			containerLayout.startAnimation(containerAnimation);
			
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			
			containerAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					if (mAdapter == null)
					{
						loadingLayer.showLoadingTips();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) 
				{

				}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// The first request waits for the slide-in to finish. The null-adapter check
					// keeps a replayed animation from reloading data that is already shown.
					if (mAdapter == null)
					{
						requstNetWork(dataUrl + "&pi=" + currentPageIndex,context);
					}
				}
			});
		}
	}

	@Override
	public void fragmentOutAnimation() 
	{
		RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
		Animation containerAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_out_right);
		if (containerLayout != null)
		{
			containerLayout.startAnimation(containerAnimation);
			// The top-fragment stack is popped as soon as the slide-out starts. The fragment is
			// removed only when the animation ends.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation) 
				{

				}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Removal uses the activity's fragment manager, the same one showFragment used
					// on entry.
					FragmentManagerHelper.removeFragment(pManager, UserSignListFragment.this);
				}
			});
		}
	}

	@Override
	public void onRetry() 
	{
		// Re-requests the page that failed, which is page 1 when the first load failed.
		loadingLayer.showLoadingTips();
		requstNetWork(dataUrl + "&pi=" + currentPageIndex,context);
	}

	@Override
	protected String getFragmentTitle() 
	{
		return "会员签到排行榜:"+tempTitle;
	}
}
