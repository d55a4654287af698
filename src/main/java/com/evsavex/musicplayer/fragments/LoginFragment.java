/*
 * Presents a login screen that slides in over the current screen, fills in the last saved user
 * name, and sends the user name and password as an asynchronous POST. When the reply parses to a
 * user, it stores that user, broadcasts a login status change and slides itself out. onCreateView
 * must run in this order: take the fragment manager, find the widgets, wire the listeners, then
 * start the enter animation, because each later step reads fields set by the earlier ones. The end
 * of the enter animation chooses the prefill and focus, and the end of the exit animation removes
 * the fragment, so it stays attached until the slide-out finishes.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.evsavex.musicplayer.base.OnFragmentAnimationListener;
import com.common.CommonUtil;
import com.common.IMEUtil;
import com.common.JsonHepler;
import com.common.QQLoginUtil;
import com.common.SharedPreferencesUtil;
import com.common.ToastUtil;
import com.common.UserPhoneUtil;
import com.common.dialog.CustomLoadingDialog;
import com.common.interfaces.ILoginResultListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

/**
 * @Description:  登录界面
 * 
 */
public class LoginFragment extends BaseNormalFragment implements OnFragmentAnimationListener{
	/**
	 * Root view inflated in onCreateView; initControl and the listeners find every widget through
	 * it, so it must be set first.
	 */
	private View view ;
	private EditText edtUserName;
	private EditText edtUserPwd;
	private ImageView imgQQLogin;
	private ImageView imgWxLogin;
	private ImageView imgClearAccount;
	private TextView tvLogin;  	
	private TextView tvCataLogTitle;
	private RelativeLayout containerLayout;  
	/**
	 * Support fragment manager of the host activity, used to show this fragment on enter, to
	 * remove it after slide-out, and to add the register screen.
	 */
	private FragmentManager pManager;
	private Context context;
	/**
	 * Loading dialog created on a QQ login tap; it is closed in that login's result callback, or
	 * in onDestroy if still set.
	 */
	private CustomLoadingDialog mAlertBox;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken before fragmentInAnimation runs, because showFragment and removeFragment are given
		// this manager.
		pManager = FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.login_fragment, container, false);
		initControl();
		initControlListener();  
		// Needs containerLayout from initControl; if that lookup returns null, no animation runs
		// and the fragment is neither shown nor pushed.
		fragmentInAnimation(); 
	    return view;
	}

	/**
	 *  初始化控件
	 */
	private void initControl() {
		context = ContextHelper.getApplicationContext();
		tvCataLogTitle=(TextView) view.findViewById(R.id.tv_fragment_title);
		edtUserName=(EditText) view.findViewById(R.id.et_login_username);
		edtUserPwd=(EditText) view.findViewById(R.id.et_login_userpwd);
		containerLayout =(RelativeLayout) view.findViewById(R.id.layout_container);
		tvLogin = (TextView) view.findViewById(R.id.tv_login_button); 
		imgQQLogin=(ImageView) view.findViewById(R.id.img_qq_connect);
		imgWxLogin=(ImageView) view.findViewById(R.id.img_wx_connect);
		imgClearAccount=(ImageView) view.findViewById(R.id.img_clear);
	}
	/**
	 * Name of the preferences file holding the last user name under the key "username".
	 */
	private static final String USER_STIRNG_NAME = "Logined_User";
	/**
	 * Only acts when no user is logged in. Example: a stored name of "" (also the default when the
	 * key is missing) leaves the name field empty and focused; a stored "bob" is filled in and
	 * focus moves to the password field.
	 */
	private void checkUserLogined(){ 
		if(!UserAuthUtil.isUserLogined()){
			SharedPreferences userPref = SharedPreferencesUtil.getSharedPreferences(USER_STIRNG_NAME);
			String savedUserName = userPref.getString("username", "");
			edtUserName.setText(savedUserName);
			if("".equals(savedUserName)){
				edtUserName.requestFocus();
			}else{
				edtUserPwd.requestFocus();
			} 
		}
	}
	/**
	 *  事件监听
	 */
	private void initControlListener() {
		// Tapping the title works as back: it hides the keyboard, then slides the screen out.
		tvCataLogTitle.setOnClickListener(new OnClickListener(){ 
			@Override
			public void onClick(View v) {  
				IMEUtil.hideIME(context, v);
				fragmentOutAnimation();
			}
		}); 
		imgWxLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
            	ToastUtil.showToast("暂未开放");
			}
		}); 
		imgQQLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Kept in a field so that onDestroy can close it if the fragment is destroyed
				// before the QQ result arrives.
				mAlertBox = new CustomLoadingDialog(getActivity());
				QQLoginUtil.Login(getActivity(), new ILoginResultListener() {
					@Override
					public void callback(boolean status, String msg) {
						// The message is shown for both outcomes; only a successful login leaves
						// the screen.
						ToastUtil.showToast(msg);
						mAlertBox.closeDialog();
						if(status){
							fragmentOutAnimation();
						}
					}
				});
			}
		}); 
		imgClearAccount.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				// Clearing the text fires afterTextChanged below, which hides the clear icon
				// because the length becomes 0.
				edtUserName.setText("");
				edtUserName.requestFocus();
			}
		});
		edtUserName.setOnFocusChangeListener(new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon is shown only while the field is focused and non-empty; losing focus
			// always hides it.
			if(hasFocus&&edtUserName.getText().length()>0){
				imgClearAccount.setVisibility(View.VISIBLE);
			}else{
				imgClearAccount.setVisibility(View.GONE);
			}
		}});
		edtUserName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// While typing, visibility depends only on length. Example: deleting the last
				// character hides the icon, and typing one character shows it again.
				if(edtUserName.getText().length()>0){
					imgClearAccount.setVisibility(View.VISIBLE);
				}else{
					imgClearAccount.setVisibility(View.GONE);
				} 
			}
		});
		edtUserPwd.setOnKeyListener(new OnKeyListener() { 
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				boolean returnValue =false;
				// Only the ACTION_DOWN of Enter submits, so the matching key-up cannot send a
				// second request; returning true consumes that down event.
				if((KeyEvent.KEYCODE_ENTER == keyCode)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
					IMEUtil.hideIME(context, v);
					checkIn();
				    returnValue =true;
				}			
				return returnValue;
			}
		});
		// A tap on the empty container area dismisses the soft keyboard.
		containerLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				IMEUtil.hideIME(context, v);
			}
		});
		tvLogin.setOnClickListener(new OnClickListener(){  
			@Override
			public void onClick(View v) { 
				checkIn();	
			}
		});
		view.findViewById(R.id.tv_login_register).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The register screen is added on top in topfragment_container, tagged with its
				// class name; this fragment stays underneath it.
				FragmentManagerHelper.addNewFragmentToContainer(pManager,
						R.id.topfragment_container, new RegisterFragment(), RegisterFragment.class.getName());
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Non-null only after a QQ login tap.
		if(mAlertBox!=null){
			mAlertBox.closeDialog();
		}
	} 
	/**
	 * 登录
	 */
	private void checkIn(){ 
		// If a user is already logged in, a toast asks them to log out first, and no request is
		// sent.
		if(UserAuthUtil.isUserLogined()){
			ToastUtil.showToast("您已经登录过了,请先退出当前账号");
		}else{
			String userName=edtUserName.getText().toString();
			String userPwd = edtUserPwd.getText().toString();
			// Both fields must be non-empty; whitespace-only input still passes this check.
			// Example: "bob" with an empty password shows a prompt toast and sends nothing.
			if(!"".equals(userName)&&!"".equals(userPwd)){
				IMEUtil.hideIME(context, tvLogin);
				final CustomLoadingDialog dialog= new CustomLoadingDialog(this.getActivity());
				HttpParamCollections collections = new HttpParamCollections();
				collections.addParams("m", "a");
				collections.addParams("username", userName);
				collections.addParams("pwd", userPwd); 
				// The body is the encoded form parameters with UserPhoneUtil's phone string
				// appended directly after them.
				String params=  collections.getParamsString()+ UserPhoneUtil.getPhoneString();	 
				String remoteUrl="https://app.example/handle/ProcessHandle.ashx";
				HttpUtils.doPostAsyn(context, remoteUrl, params, new HttpCallBackHanler(){ 
					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
						// The dialog is closed first in both callbacks, so it never outlives the
						// request.
						dialog.closeDialog();
						if(responseEntity.isSuccessed()){
							Users user =JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(),new TypeToken<Users>() {}.getType());
							// A successful reply whose content does not parse to a Users leaves
							// the screen open and shows no message.
							if(null!=user){
								UserAuthUtil.saveUserInfor(user);
								// Broadcasts USER_LOGIN_IN so that listening components can update
								// for the new user.
								CommonUtil.sendUserStatusChangedBroadCast(context, CommonEnum.UserStatusEnum.USER_LOGIN_IN);   
								LoginFragment.this.fragmentOutAnimation();
							}
						}else{
							// On failure the server's message is shown and only the password is
							// cleared; the user name is kept for the retry.
							ToastUtil.showToast(responseEntity.getContentMsg());
							edtUserPwd.setText("");
						}
					}
					@Override
					public void onErrorCallBack(HttpErrorType errorType,
							String errorMsg, String url) {
						// On transport errors both fields stay as typed.
						dialog.closeDialog();
						ToastUtil.showToast(errorMsg);
					}
				}); 
			}else{
				ToastUtil.showToast("请输入用户名和密码");
			}
		}
	}
	@Override
	protected String getFragmentTitle() { 
		return "登录";
	} 
	@Override
	public void fragmentInAnimation() {
		Animation containerAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		if(containerLayout!=null){
			containerLayout.startAnimation(containerAnimation);
			// Shown and pushed as the top fragment as soon as the animation starts, not when it
			// ends.
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
			containerAnimation.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The prefill and focus request run only after the slide-in completes.
					checkUserLogined();
				}});
		} 
	} 
	@Override
	public void fragmentOutAnimation() { 
		Animation containerAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		if(containerLayout!=null){
			containerLayout.startAnimation(containerAnimation);
			// Popped from the top-fragment stack immediately; the actual removal waits for the end
			// of the animation.
			FragmentManagerHelper.popTopShowFragment();
			containerAnimation.setAnimationListener(new AnimationListener(){
				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentManagerHelper.removeFragment(pManager, LoginFragment.this);
				}});
		} 
	} 

}
