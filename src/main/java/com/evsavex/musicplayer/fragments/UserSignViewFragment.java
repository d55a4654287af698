/*
 * Runs a pager tab with two short sign-in rankings, continuous and cumulative, and a button
 * showing today's sign-in state. Data loads once, the first time the tab becomes visible after its
 * view exists. A single GET returns both rankings, and they are split by the "csign" and "asign"
 * keys. Sign-in state comes from separate POSTs. A tap on the button either submits a sign-in,
 * which then re-fetches the state, or builds an info dialog from the formatted state. A broadcast
 * receiver, registered in initControlListener and unregistered in onDestroyView, resets or reloads
 * that state when the login status changes. The "more" links open UserSignListFragment for the
 * full, paged lists.
 */
package com.evsavex.musicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonUtil;
import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserSignListDataAdapter;
import com.evsavex.musicplayer.base.BaseViewPagerFragment;
import com.common.AsyncTaskUtils;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.InforAlertDialog;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.IProcessHttpData;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.LinearLayoutForListView;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.HttpResponseEntity;
import com.entity.UserData;
import com.entity.UserSignData;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 签到信息界面
 */
public class UserSignViewFragment extends BaseViewPagerFragment implements IOnErrorRetry
{
	static final String TAG="HotUserListFragment";
	int currentPageIndex = 1;
	String dataUrl;
	boolean isScrollToLastData=false;
	boolean isLoadingData=false;
	boolean isHasMoreData=true;

	String _title;
	String _methodUrl;
	FragmentManager pManager;
	Context context;
	View view,rootView;
	LinearLayoutForListView mcontinueousListView,msumListView;
	LoadingLayer loadingLayer;
	TextView tvMoreContinuosList,tvMoreSumSignList;
	UserStatusReceiver userStatusReceiver;

	String tempTitle;
	int tabCounts;
	ImageView imgBack;
	TextView tvSignNow;
 	
	/**
	 * Set only at the end of onCreateView. setUserVisibleHint can arrive before the view exists,
	 * and loading then would touch null views.
	 */
	boolean isInited=false;
	/**
	 * Decides what a tap on tvSignNow does. False triggers signNow, true shows strSignInfor.
	 */
	private boolean IsTodaySigned=false;
	private boolean isSignInforGettted=false;
	
	private  String strSignInfor;
	Users loginedUser;
	
	/**
	 * Makes the first-visible load in setUserVisibleHint happen once per fragment instance.
	 */
	boolean isLoadData=false;
	IProcessHttpData processContinuousHandle,processSumHandle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.usersignlist_fragment, container, false);
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		
		initControl();
		initControlListener();
		isInited=true;
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registerReceiver call in initControlListener on the same application
		// context. Without it, the receiver would outlive the view and keep touching tvSignNow.
		context.unregisterReceiver(userStatusReceiver);
	}
	
	private void initControl()
	{
		context = ContextHelper.getApplicationContext();
		loadingLayer = new LoadingLayer(context);
		mcontinueousListView=(LinearLayoutForListView)view.findViewById(R.id.lv_csign_userlist);
		msumListView=(LinearLayoutForListView)view.findViewById(R.id.lv_asign_userlist);
		loadingLayer.initLoadingAnimation(view, this);
		
		tvMoreContinuosList=(TextView)view.findViewById(R.id.tv_usercsign_more_data);
		tvMoreSumSignList=(TextView)view.findViewById(R.id.tv_userasign_more_data);
		tvSignNow=(TextView)view.findViewById(R.id.tv_sign_now);
	}

	private void signNow()
	{
		final CustomLoadingDialog box = new CustomLoadingDialog(getActivity());
		//提交签到
		HttpParamCollections collections=new HttpParamCollections();
		collections.addParams("m", "d");
		// Posts the action parameter together with the logged-in user's identify string, so the
		// user must be logged in. The click handler checks this first.
		HttpUtils.doPostAsyn(context,"https://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString()+"&"+UserAuthUtil.getLoginedUserIdentify(),
				new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) 
					{
						// The callback can arrive after the fragment is detached. In that case the
						// dialog is left as is and the state is not touched.
						if(isAdded())
						{
							box.closeDialog();
							if(responseEntity.isSuccessed())
							{
								// Marks the user as signed right away, then re-fetches so the
								// label and strSignInfor show the new counts.
								IsTodaySigned=true;
								getSignInfor();
							}
							else
							{
								ToastUtil.showToast(responseEntity.getContentMsg());
							}
						}
					}
					@Override
					public void onErrorCallBack(HttpErrorType errorType,String errorMsg,String url) 
					{
						// On a transport error only the dialog is closed. IsTodaySigned stays
						// false, so another tap retries.
						box.closeDialog();
					}
				});
	}
	
	/**
	 * 取得签到信息
	 */
	private void getSignInfor()
	{
		Log.i("getSignInfor", "获取签到信息");
		HttpParamCollections collections=new HttpParamCollections();
		collections.addParams("m", "c");
		HttpUtils.doPostAsyn(context,"https://app.musicsite.example/handle/ProcessHandle.ashx", collections.getParamsString()+"&"+UserAuthUtil.getLoginedUserIdentify(),
				new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) 
					{
						if(isAdded()&&responseEntity.isSuccessed())
						{
							UserSignData signData=JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<UserSignData>() {}.getType());
							if(signData!=null)
							{
								isSignInforGettted=true;
								// Fills the tv_sign_after template with, in order, the continuous
								// count, the total count and the last sign time. The click handler
								// renders the result as HTML.
								strSignInfor=String.format(getString(R.string.tv_sign_after), signData.getCsigntimes(),signData.getAsigntimes(),signData.getLastsigntime());
								IsTodaySigned=signData.getIsTodaySigned();
								if(IsTodaySigned)
								{
									tvSignNow.setText(R.string.tv_already_sign);
								}
								else
								{
									tvSignNow.setText(R.string.tv_sign_now);
								}
							}
						}
					}
					@Override
					public void onErrorCallBack(HttpErrorType errorType,String errorMsg,String url) 
					{
						// Any error drops back to the unknown state. The label asks the user to
						// fetch sign information, and a tap will attempt a sign-in.
						isSignInforGettted=false;
						IsTodaySigned=false;
						tvSignNow.setText(R.string.tv_get_sign_infor);
					}
				});
	}
	
	private void initControlListener()
	{
		//监听用户登录广播
		userStatusReceiver = new UserStatusReceiver();
		IntentFilter intentFilter = new IntentFilter("com.common.action.Y2002DJ_USER_STATUS_BROADCAST");
		// Passing the permission means only senders holding CommonUtil.USER_STATUS_PERMISSION can
		// deliver this broadcast.
		context.registerReceiver(userStatusReceiver, intentFilter, CommonUtil.USER_STATUS_PERMISSION, null);
		
		//如果用户点击了立即签到按钮
		tvSignNow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(!UserAuthUtil.isUserLogined())
				{
					// A user who is not logged in is sent to the login fragment. No sign-in or
					// dialog is attempted.
					AppFragmentUtil.showLoginFragment(pManager);
					return;
				}
				if(!IsTodaySigned)
				{
					signNow();
				}
				else
				{
					final InforAlertDialog dialog= new InforAlertDialog(getActivity());
					dialog.setIcon(R.drawable.dialog_icon_info);
					dialog.setTitle("签到信息");
					dialog.setContent(Html.fromHtml(strSignInfor));
				}
				
				
			}
			
		});
		
		//显示会员连续签到排行列表
		tvMoreContinuosList.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// UserSignListFragment needs both "url" and "title" arguments. It is added to the
				// activity's fragment_container, over this pager.
				UserSignListFragment fragment=new UserSignListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://app.musicsite.example/handle/ProcessHandle.ashx?m=o");
				bundle.putString("title", getString(R.string.signlist_csignlist));
				fragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager, R.id.fragment_container, fragment, "");
			}
		});
		
		//显示会员累计签到排行列表
		tvMoreSumSignList.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				UserSignListFragment fragment=new UserSignListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://app.musicsite.example/handle/ProcessHandle.ashx?m=p");
				bundle.putString("title", getString(R.string.signlist_asignlist));
				fragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager, R.id.fragment_container, fragment, "");
			}
		});
		
		// Both handlers parse a list of UserData from their part of the response. They build a
		// fresh adapter each time, so a reload replaces the rows rather than appending.
		processContinuousHandle=new IProcessHttpData() 
		{
			@Override
			public void processData(String data) 
			{
				final HttpContentEntity contentEntity=JsonHepler.getContentEntity(data);
				if(contentEntity.isSuccessed())
				{
					List<UserData> tempBasicEntities = JsonHepler.getListEnityFromJsonString(contentEntity.getContent(), new TypeToken<List<UserData>>() {}.getType());
					UserSignListDataAdapter mAdapter=new UserSignListDataAdapter(context,pManager,tempBasicEntities);
					mcontinueousListView.setAdapter(mAdapter);
				}
			}
		};
		
		processSumHandle=new IProcessHttpData() 
		{
			@Override
			public void processData(String data) 
			{
				final HttpContentEntity contentEntity=JsonHepler.getContentEntity(data);
				if(contentEntity.isSuccessed())
				{
					List<UserData> tempBasicEntities = JsonHepler.getListEnityFromJsonString(contentEntity.getContent(), new TypeToken<List<UserData>>() {}.getType());
					UserSignListDataAdapter mAdapter=new UserSignListDataAdapter(context,pManager,tempBasicEntities);
					msumListView.setAdapter(mAdapter);
				}
			}
		};
		
		
	}
	
	@Override
	protected String getCountTitle() 
	{
		return "签到榜";
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("UserSignViewFragment",isVisibleToUser+"");
		//首次可见时加载数据
		if(isVisibleToUser&&isInited&&!isLoadData)
		{
			isLoadData=true;
			if(UserAuthUtil.isUserLogined())
			{
				// Sign state is fetched only for a logged-in user. The rankings load for everyone.
				getSignInfor();
			}
			
			// One call feeds both ranking lists. requstNetWork splits the response.
			requstNetWork("http://app.musicsite.example/handle/ProcessHandle.ashx?m=q",context);
		}
	}
	
	protected void requstNetWork(final String url, final Context context)
	{
		Log.i(TAG, "开始加载数据"+url);
		AsyncTaskUtils.doAsync(null, new ICallable<HttpResponseEntity>() 
		{
			@Override
			public HttpResponseEntity call() {
				try {
					// The worker thread waits one second before every GET, including retries, so
					// each load takes at least that long.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return HttpUtils.doGet(context, url);
			}
		}, new ICallback<HttpResponseEntity>() 
		{
			@Override
			public void onCallback(HttpResponseEntity pCallbackValue) 
			{
				// A null or failed response shows the error tip, whose retry action calls onRetry.
				if(pCallbackValue==null||!pCallbackValue.isSuccessed())
				{
					loadingLayer.showErrorNetTips();
				}
				else
				{
					// currentPageIndex is never changed in this class, so a successful load always
					// hides the loading layer.
					if(currentPageIndex==1)
					{
						loadingLayer.hideLoading();
					}
					// Both handlers read the same response content, each taking its own key,
					// "csign" or "asign".
					processContinuousHandle.processData(JsonHepler.getStringFromJsonString(pCallbackValue.getResponseContent(), "csign"));
					processSumHandle.processData(JsonHepler.getStringFromJsonString(pCallbackValue.getResponseContent(), "asign"));
				}
			}
		});
	}
	

	/*
	 * 监听用户状态变化广播，登录后重新获取签到信息，退出后重置签到状态
	 */
	class UserStatusReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refreshed on every broadcast, whatever its type.
			loginedUser=UserAuthUtil.getLoginedUser();
			String msg=intent.getStringExtra("msg");
			if(msg!=null)
			{
				// Enum.valueOf throws IllegalArgumentException for a msg that names no
				// UserStatusEnum constant.
				CommonEnum.UserStatusEnum msgType=CommonEnum.UserStatusEnum.valueOf(msg);
				switch (msgType) 
				{
					case USER_LOGIN_IN:
						if(loginedUser!=null)
						{
							isSignInforGettted=false;
							IsTodaySigned=false;
							// The state is reloaded only while this tab is visible. Otherwise it
							// stays reset.
							if(getUserVisibleHint())
							{
								getSignInfor();
							}
						}
						
						break;
					case USER_EDIT_INFOR:
						
						break;
					// Every status other than login or info edit clears the sign state and resets
					// the label to its default text.
					default:
						isSignInforGettted=false;
						IsTodaySigned=false;
						tvSignNow.setText("立即签到");
						break;
				}
			}
		}
	}

	@Override
	public void onRetry() 
	{
		// Only the rankings are reloaded here. Sign-in state is left to its own requests.
		loadingLayer.showLoadingTips();
		//重新加载签到榜数据
		requstNetWork("http://app.musicsite.example/handle/ProcessHandle.ashx?m=q",context);
	}
}
