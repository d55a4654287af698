/*
 * Runs the user-center screen: it slides in, shows the logged-in user's profile, stats, medals and
 * daily sign-in state, and slides out on back or logout. onCreateView binds the views, wires the
 * click handlers and starts the slide-in, whose listener runs initData at the start and
 * initGetData at the end. initGetData fires three independent async POSTs: user info (sex icon,
 * saved nickname, medals), user data (counters, which also drives the loading layer), and sign-in
 * info (sign button text). currentUserId acts as a "loaded" marker: zero makes the slide-in reload
 * everything, and logout resets it to zero. The sign-in flags are shared between the button
 * handler and the request callbacks.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.CommonUtil;
import com.common.JsonHepler;
import com.common.QQLoginUtil;
import com.common.SharedPreferencesUtil;
import com.common.ToastUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.dialog.InforAlertDialog;
import com.common.dialog.MAlertDialog;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;
import com.common.interfaces.IOnErrorRetry;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.UserData;
import com.entity.UserSignData;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own slide animation handler and as the retry target of the loading layer, so a
 * failed load can be re-run through onRetry.
 */
public class UserCenterFragment extends BaseNormalFragment implements OnFragmentAnimationListener,IOnErrorRetry
{
	@Override
	protected String getFragmentTitle() {
		return "用户管理中心";
	}
	
	FragmentManager pManager;
	RelativeLayout containerLayout;
	
	ImageView imgUserHead,imgUserSex;
	TextView tvCataLogTitle,tvUserRq,tvUserFocused,tvUserIntrested;
	TextView tvNickName;
	EditText edtUserName,edtUserPwd;
	TextView tvMyMusic,tvMyStore,tvLoginOut;
	TextView tvUploadMusic,tvPicture,tvUploadPic;
	TextView tvSignNow;
	View view;
	/**
	 * Becomes true only after a sign-info response parses; until then a tap on the sign button
	 * fetches the info instead of signing.
	 */
	boolean isSignInforGettted = false;
	/**
	 * Taken from the server's sign info, or forced true after a successful sign request; chooses
	 * between signing and showing strSignInfor.
	 */
	boolean IsTodaySigned = false;
	/**
	 * HTML text built from the tv_sign_after format with the consecutive count, total count and
	 * last sign time.
	 */
	String strSignInfor;
	ScrollView scrollView;
	LoadingLayer loadingLayer;
	Context context;
	ImageView imgMedalRealName,imgMedalVip,imgMedalPopular,imgMedalSign,imgMedalRq,imgMedalHot;
	/**
	 * Filled by getUserInfor and read by setMedalList, which runs only after this is set and
	 * non-null.
	 */
	Users userInfor;
	private LinearLayout medallistContainer;
	/**
	 * Zero means this screen has not loaded the current user's data; the slide-in listener reloads
	 * only while it is zero.
	 */
	int currentUserId = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Used both to add the music list fragments and to remove this fragment after the
		// slide-out.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());		
		view = inflater.inflate(R.layout.user_center_fragment, container,false);	
		// Views must be bound before the listeners are attached and before fragmentInAnimation
		// reads containerLayout; a null containerLayout skips the animation and the whole data
		// load.
		initContorl();
		initControlListener();		
		fragmentInAnimation();
		return view;
	}

	
	private void initContorl() 
	{
		context = ContextHelper.getApplicationContext();
		
		loadingLayer = new LoadingLayer(context);
		// Passing this registers onRetry as the action behind the loading layer's retry.
		loadingLayer.initLoadingAnimation(view, this);
		
		tvCataLogTitle = (TextView)view.findViewById(R.id.tv_fragment_title);
		imgUserHead = (ImageView)view.findViewById(R.id.img_userhead);
		containerLayout = (RelativeLayout)view.findViewById(R.id.layout_container);
		tvSignNow = (TextView)view.findViewById(R.id.tv_sign_now);
		tvUploadMusic = (TextView)view.findViewById(R.id.tv_upload_music);
		tvUploadPic = (TextView)view.findViewById(R.id.tv_upload_pic);
		tvNickName = (TextView)view.findViewById(R.id.tv_content_nickname);
		tvMyMusic = (TextView)view.findViewById(R.id.tv_mymusic);
		tvMyStore = (TextView)view.findViewById(R.id.tv_mystore);
		tvUserRq = (TextView)view.findViewById(R.id.tv_userrq);
		tvUserIntrested = (TextView)view.findViewById(R.id.tv_user_intrested);
		tvUserFocused = (TextView)view.findViewById(R.id.tv_userr_focused);
		imgUserSex = (ImageView)view.findViewById(R.id.img_user_sex);
		tvLoginOut = (TextView)view.findViewById(R.id.tv_login_out);
		scrollView = (ScrollView)view.findViewById(R.id.user_center_scrollview);
		medallistContainer = (LinearLayout)view.findViewById(R.id.medal_container);
		
		imgMedalRealName = (ImageView)view.findViewById(R.id.img_medal_realname);
		imgMedalVip = (ImageView)view.findViewById(R.id.img_medal_vip);
		imgMedalPopular = (ImageView)view.findViewById(R.id.img_medal_popular);
		imgMedalSign = (ImageView)view.findViewById(R.id.img_medal_sign);
		imgMedalRq = (ImageView)view.findViewById(R.id.img_medal_rq);
		imgMedalHot = (ImageView)view.findViewById(R.id.img_medal_hot);
	}
	
	
	/**
	 * Loads the avatar asynchronously at a requested 120x120 size into imgUserHead.
	 */
	private void showLoginedUserHeadPic(String headPicUrl)
	{
		ImageSize imageSize = new ImageSize();
		imageSize.Width = 120;
		imageSize.Height = 120;
		AsyncImageLoader.getInstance().loadImage(headPicUrl,imgUserHead , imageSize, null, null,null);
	}
	
	private void initControlListener() 
	{		
		
		tvCataLogTitle.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				fragmentOutAnimation();
			}
		});
		
		tvUploadMusic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ToastUtil.showToast("功能待开放");
			}
		});
		
		tvUploadPic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ToastUtil.showToast("功能待开放");
			}
		});
		
		// Three states: no info yet fetches it; info present but not signed today signs in;
		// already signed builds a dialog with the stored HTML summary.
		tvSignNow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(isSignInforGettted)
				{
					if(!IsTodaySigned)
					{
						signNow();
					}else
					{
						InforAlertDialog dialog = new InforAlertDialog(getActivity());
						dialog.setIcon(R.drawable.dialog_icon_info);
						dialog.setTitle("签到信息");
						dialog.setContent(Html.fromHtml(strSignInfor));	
					}
				}else
				{
					getSignInfor();
				}				
			}
		});
		
		tvUserRq.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		tvUserIntrested.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		tvUserFocused.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		tvMyMusic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				UserCenterMusicListFragment musicListFragment = new UserCenterMusicListFragment();
				Bundle bundle = new Bundle();				
				// Both list screens get the logged-in user's id under "uid", so a user must still
				// be logged in when this is tapped.
				bundle.putInt("uid", UserAuthUtil.getLoginedUser().getId());
				
				musicListFragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager,R.id.fragment_container,musicListFragment,"");
			}			
		});
		
		tvMyStore.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				UserStoredMusicListFragment storedListFragment = new UserStoredMusicListFragment();
				Bundle bundle = new Bundle();				
				bundle.putInt("uid", UserAuthUtil.getLoginedUser().getId());
				
				storedListFragment.setArguments(bundle);
				FragmentManagerHelper.addNewFragmentToContainer(pManager,R.id.fragment_container,storedListFragment,"");
			}			
		});
		
		tvLoginOut.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final MAlertDialog dialog = new MAlertDialog(getActivity());
				dialog.setIcon(R.drawable.dialog_icon_question);
				dialog.setTitle(R.string.dialog_title_infor);
				dialog.setContent(R.string.login_waring_tip);
				
				dialog.setPositiveButtonListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						// Logout clears the in-memory user, turns off auto login in the
						// "Logined_User" preferences, broadcasts the logged-out status, then
						// resets local state.
						dialog.dismiss();
						
						UserAuthUtil.setLoginedUser(null);
						SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferencesEditor("Logined_User");
						editor.putBoolean("auto_login", false);
						editor.commit();
						
						CommonUtil.sendUserStatusChangedBroadCast(context,CommonEnum.UserStatusEnum.USER_LOGIN_OUT);
						
						// Zeroing the id and the sign flags makes the next slide-in treat the
						// screen as unloaded and fetch everything again.
						currentUserId = 0;
						isSignInforGettted = false;
						IsTodaySigned = false;
						
						QQLoginUtil.LoginOut();
						
						// Slide-out removes this fragment when the animation ends.
						fragmentOutAnimation();
						
					}
				});
			}
		});
	}
	
	
	/**
	 * Posts method "gui" with the user id over plain form parameters and, on success, parses a
	 * Users object that drives the sex icon, the stored nickname and the medals.
	 */
	private void getUserInfor() 
	{
		HttpParamCollections httpCollection = new HttpParamCollections();	
		httpCollection.addParams("m", "gui");
		httpCollection.addParams("uid", UserAuthUtil.getLoginedUser().getId());
		String content = httpCollection.getParamsString();
		String url = "http://app.musicplayer.example/handle/ProcessHandle.ashx";
		HttpUtils.doPostAsyn(context, url, content, new HttpCallBackHanler() 
		{
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				
				// Callbacks can arrive after the fragment is detached; isAdded guards the view and
				// resource access.
				if(isAdded())
				{
					if(responseEntity.isSuccessed())
					{
						userInfor = JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<Users>(){}.getType()); 
						if(userInfor!=null)
						{
							// A true sex value shows sex_w, false shows sex_m.
							if(userInfor.getSex())
							{
								imgUserSex.setImageResource(R.drawable.sex_w);
							}else
							{
								imgUserSex.setImageResource(R.drawable.sex_m);
							}
							
							// Writes the server's nickname into "Logined_User" so later reads of
							// that preference see the fresh value.
							SharedPreferences sharedPreferences = SharedPreferencesUtil.getSharedPreferences("Logined_User");
							SharedPreferences.Editor edit = sharedPreferences.edit();								
							edit.putString("nickname", userInfor.getNickName());
							SharedPreferencesUtil.commitChanges(edit);
							 
							setMedalList();
						}
					}else 
					{
						ToastUtil.showToast("会员信息获取失败");
					}
				}
				
				
			}
			
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorContent, String urlString) {
				
			}
		});
	}
	
	/**
	 * Always applies the VIP medal from isVip; the other medals come from the comma-separated id
	 * list in userInfor.
	 */
	private void setMedalList()
	{
		if(userInfor.isVip())
		{
			imgMedalVip.setImageResource(R.drawable.medal_vip);			
		}
				
		if(userInfor.getMedalList()!=null)
		{
			// each medal view's tag holds its medal id
			Map<Integer,Integer> medalIdImageId = new HashMap<Integer,Integer>();
			// Each id is parsed from the view's tag, so every medal view in the layout needs a
			// numeric tag or parseInt throws.
			medalIdImageId.put(Integer.parseInt(imgMedalRealName.getTag().toString()), R.drawable.medal_realname);
			medalIdImageId.put(Integer.parseInt(imgMedalPopular.getTag().toString()), R.drawable.medal_popular);
			medalIdImageId.put(Integer.parseInt(imgMedalSign.getTag().toString()), R.drawable.medal_sign);
			medalIdImageId.put(Integer.parseInt(imgMedalRq.getTag().toString()), R.drawable.medal_rq);
			medalIdImageId.put(Integer.parseInt(imgMedalHot.getTag().toString()), R.drawable.medal_hot);
			
			// Each entry must be a decimal id, since it is parsed as an int below.
			String[] medals = userInfor.getMedalList().split(",");				
			if(medals.length>0)
			{
				for(int i=0;i<medals.length;i++)
				{
					// Lookup compares the tag with the raw entry string, so a tag of "3" matches
					// the entry "3" but not " 3".
					ImageView imgMedal = (ImageView)medallistContainer.findViewWithTag(medals[i]);
					if(imgMedal!=null)
					{
						// Example: a list "1,3" lights only the views tagged "1" and "3", and only
						// if those ids are keys in the map built above.
						Integer imageId = medalIdImageId.get(Integer.parseInt(medals[i]));
						if(imageId!=null)
						{
							imgMedal.setImageResource(imageId);
						}
					}
				}
			}
			
		}
	}

	/**
	 * Posts method "d" with the logged-in identity; on success it marks today signed and
	 * re-fetches the sign info so the button text and summary update.
	 */
	private void signNow() 
	{	
		final CustomLoadingDialog box = new CustomLoadingDialog(getActivity());
		HttpParamCollections httpCollection = new HttpParamCollections();	
		httpCollection.addParams("m", "d");
		String content = httpCollection.getParamsString();
		// The identity string is appended as-is after the other parameters.
		content = content+"&"+UserAuthUtil.getLoginedUserIdentify();
		String url = "https://app.musicplayer.example/handle/ProcessHandle.ashx";
		HttpUtils.doPostAsyn(context, url, content, new HttpCallBackHanler() 
		{			
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) 
			{
				if(isAdded())
				{
					box.closeDialog();
					if(responseEntity.isSuccessed())
					{
						IsTodaySigned = true;
						getSignInfor();
					}else
					{
						// On a failed response the server's message is shown; the flags stay
						// unchanged, so another tap tries again.
						ToastUtil.showToast(responseEntity.getContentMsg());
					}
				}				
			}
			
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorContent, String urlString) 
			{
				box.closeDialog();
			}
		});
	}

	/**
	 * Posts method "c"; a parsed UserSignData sets both flags and the summary text and switches
	 * the button label.
	 */
	private void getSignInfor() 
	{	
		HttpParamCollections httpCollection = new HttpParamCollections();	
		httpCollection.addParams("m", "c");
		String content = httpCollection.getParamsString();
		content = content+"&"+UserAuthUtil.getLoginedUserIdentify();
		String url = "https://app.musicplayer.example/handle/ProcessHandle.ashx";
		HttpUtils.doPostAsyn(context, url, content, new HttpCallBackHanler() 
		{			
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) 
			{
				if(isAdded())
				{
					if(responseEntity.isSuccessed())
					{
						UserSignData userInfo = JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<UserSignData>(){}.getType()); 
						if(userInfo!=null)
						{
							isSignInforGettted = true;
							strSignInfor = String.format(getString(R.string.tv_sign_after), userInfo.getCsigntimes(),userInfo.getAsigntimes(),userInfo.getLastsigntime());
							IsTodaySigned = userInfo.getIsTodaySigned();
							if(IsTodaySigned)
							{
								tvSignNow.setText(R.string.tv_already_sign);
							}else
							{
								tvSignNow.setText(R.string.tv_sign_now);
							}
						}
					}
				}
				
			}
			
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorContent, String urlString) {
				// A transport error clears both flags and shows the fetch label, so the next tap
				// requests the info again rather than signing.
				isSignInforGettted = false;
				IsTodaySigned = false;
				tvSignNow.setText(R.string.tv_get_sign_infor);
			}
		});
	}
	
	/**
	 * Runs when the slide-in starts: shows the loading tips, scrolls to the top and clears the
	 * sign state from any earlier user.
	 */
	private void initData() 
	{
		loadingLayer.showLoadingTips();
		scrollView.smoothScrollTo(0, 0);
		
		isSignInforGettted = false;
		IsTodaySigned = false;
		
		if(UserAuthUtil.getLoginedUser().getSex())
		{
			imgUserSex.setImageResource(R.drawable.sex_w);
		}
	}
	
	/**
	 * The id is set first, so repeated slide-ins skip reloading until logout zeroes it; the three
	 * requests run in parallel with no ordering between them.
	 */
	private void initGetData() 
	{
		currentUserId = UserAuthUtil.getLoginedUser().getId();
		tvNickName.setText(UserAuthUtil.getLoginedUser().getNickName());
		// The stored head-pic path is joined to a fixed image host to build the avatar address.
		showLoginedUserHeadPic("http://img.musicplayer.example/"+UserAuthUtil.getLoginedUser().getHeadpic());
		
		getUserInfor();
		getUserData();
		getSignInfor();
		
		
	}
	
	/**
	 * Posts method "f"; only this request hides the loading layer or shows its error, so the other
	 * two fail without a retry prompt.
	 */
	private void getUserData() 
	{
		HttpParamCollections httpCollection = new HttpParamCollections();	
		httpCollection.addParams("m", "f");
		String content = httpCollection.getParamsString();
		content = content+"&"+UserAuthUtil.getLoginedUserIdentify();
		String url = "https://app.musicplayer.example/handle/ProcessHandle.ashx";
		HttpUtils.doPostAsyn(context, url, content, new HttpCallBackHanler() 
		{			
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) 
			{
				if(isAdded())
				{
					if(responseEntity.isSuccessed())
					{
						// Loading is hidden as soon as the response succeeds, even if parsing then
						// yields null.
						loadingLayer.hideLoading();
						UserData userInfo = JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<UserData>(){}.getType()); 
						if(userInfo!=null)
						{								
							// Each counter is formatted into its own string resource and set on
							// the matching label.
							String str = String.format(getString(R.string.user_header_tv_rq), userInfo.getRq());
							tvUserRq.setText(str);
							str = String.format(getString(R.string.user_header_tv_fans), userInfo.getFanscount());
							tvUserFocused.setText(str);
							str = String.format(getString(R.string.user_header_tv_intrested), userInfo.getIntrestedcount());
							tvUserIntrested.setText(str);
						}
					}else
					{
						loadingLayer.setErrorTips(responseEntity.getContentMsg());
						loadingLayer.showLoadingErrorTips();
					}
				}				
			}
			
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorContent, String urlString) 
			{
				// A network error shows the network tip; any other error shows its content as the
				// error text.
				if(errorType == HttpErrorType.NetWorkError)
				{
					loadingLayer.showErrorNetTips();
				}else
				{
					loadingLayer.setErrorTips(errorContent);
					loadingLayer.showLoadingErrorTips();
				}
			}
		});
	}

	
	
	/**
	 * Slide-in: the fragment is shown and pushed as the top fragment at once, while the data load
	 * waits for the animation callbacks.
	 */
	@Override
	public void fragmentInAnimation() 
	{
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		if(containerLayout!=null)
		{
			containerLayout.startAnimation(containerAnimation);
			
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			
			// startAnimation only schedules the animation, so the listener attached afterwards
			// still receives the start and end events.
			containerAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					// Resets the UI only for an unloaded screen, so returning to an already loaded
					// screen keeps its data.
					if(currentUserId==0)
					{
						initData();
					}						
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Starting the requests after the slide finishes leaves the animation
					// unaffected by the network work.
					if(currentUserId==0)
					{
						initGetData();
					}						
				}
			});
		}
	}
	
	/**
	 * Slide-out: the top-fragment record is popped immediately, while the fragment itself is
	 * removed only when the animation ends.
	 */
	@Override
	public void fragmentOutAnimation() 
	{
		Animation containerAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		if(containerLayout!=null)
		{
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.popTopShowFragment();
			
			containerAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Removal waits for onAnimationEnd so the view stays attached while it slides
					// out.
					FragmentManagerHelper.removeFragment(pManager, UserCenterFragment.this);
				}
			});
		}
	}


	/**
	 * Re-runs the full load, including setting currentUserId from the logged-in user again.
	 */
	@Override
	public void onRetry() {
		initGetData();
	}

	
}
