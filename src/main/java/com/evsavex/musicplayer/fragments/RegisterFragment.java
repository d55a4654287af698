/*
 * Handles sign-up. It checks four text fields and a sex choice in a fixed order, then posts them
 * with phone details to the server. On success it stores the returned user, broadcasts the login
 * state and slides out. A QQ login button offers another way in, and a successful QQ login also
 * slides the fragment out. Sliding out hides the fragment rather than removing it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

import java.util.regex.Pattern;

/**
 * 用户注册界面
 * 
 */
public class RegisterFragment extends BaseNormalFragment implements
		OnFragmentAnimationListener {
	View view;
	Context context;
	RelativeLayout containerLayout;
	TextView tvCataLogTitle;

	EditText edtNickName;
	EditText edtUserName;
	EditText edtEmail;
	EditText edtUserPwd;
	TextView tvRegister;
	ImageView imgQQLogin;
	RadioGroup rgpSex;
	/**
	 * Stays -1 until a sex radio button is checked; registerRightNow refuses to submit while it is
	 * -1.
	 */
	int userSex = -1;
	FragmentManager pManager;
	
	
	@Override
	protected String getFragmentTitle() {
		return "注册";
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pManager= FragmentManagerHelper.getSupportFragmentManager(getActivity());
		view = inflater.inflate(R.layout.register_fragment, container, false);

		initControl();
		initControlListener();
		// Runs after initControl, because the in-animation needs containerLayout, which
		// initControl looks up.
		fragmentInAnimation();
		return view;
	}

	private void initControl() {
		context = ContextHelper.getApplicationContext();
		containerLayout = (RelativeLayout) view
				.findViewById(R.id.layout_container);
		tvCataLogTitle = (TextView) view.findViewById(R.id.tv_fragment_title);

		edtNickName = (EditText) view.findViewById(R.id.et_register_nickname);
		edtUserName = (EditText) view.findViewById(R.id.et_register_username);
		edtEmail = (EditText) view.findViewById(R.id.et_register_email);
		edtUserPwd = (EditText) view.findViewById(R.id.et_register_userpwd);
		tvRegister = (TextView) view.findViewById(R.id.tv_register_button);
		rgpSex = (RadioGroup) view.findViewById(R.id.rgb_register_sex);
		imgQQLogin = (ImageView) view.findViewById(R.id.img_qq_connect);
	}

	private void initControlListener() {
		tvCataLogTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏键盘
				IMEUtil.hideIME(context, v);
				fragmentOutAnimation();
			}
		});
		
		imgQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is closed in the login callback, whatever the outcome; the
				// message is shown as a toast either way.
				final CustomLoadingDialog mAlertBox = new CustomLoadingDialog(getActivity());
				QQLoginUtil.Login(getActivity(), new ILoginResultListener() {
					@Override
					public void callback(boolean status, String msg) {
						ToastUtil.showToast(msg);
						mAlertBox.closeDialog();
						if(status)
							fragmentOutAnimation();
					}
				});
			}
		});

		rgpSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the sex code from the checked button's tag, so each radio button's tag
				// must hold an integer string.
				String strSex=group.findViewById(checkedId).getTag().toString();
				userSex=Integer.valueOf(strSex);
			}
		});
		
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerRightNow();
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first bad one, showing a toast and clearing only
	 * that field; the request is sent only when all pass.
	 */
	private void registerRightNow(){
		String strUserName = edtUserName.getText().toString();
		String strUserNickName = edtNickName.getText().toString();
		String strUserEmail = edtEmail.getText().toString();
		String strUserPwd = edtUserPwd.getText().toString();
		
		// Needs a letter followed by 3 to 19 letters, digits or underscores, so 4 to 20 characters
		// in all: "a_12" passes, "1abc" and "abc" fail.
		if (!Pattern.matches("^[a-zA-Z]{1}[a-zA-Z0-9_]{3,19}$", strUserName)) {
			ToastUtil.showToast("用户名输入有误");
			edtUserName.setText("");
		}else if(("").equals(strUserNickName)||strUserNickName.length()>20){
			ToastUtil.showToast("昵称输入有误");
			edtNickName.setText("");
		}else if(!Pattern.matches("^[\\w_-]+@[\\w_-]+(\\.[\\w_-]+)+$", strUserEmail)){
			ToastUtil.showToast("邮箱输入有误");
			edtEmail.setText("");
		}else if(!Pattern.matches("[^\u4e00-\u9fff]{6,20}", strUserPwd)){
			ToastUtil.showToast("密码输入有误");
			edtUserPwd.setText("");
		}else if(userSex==-1){
			ToastUtil.showToast("请选择性别");
		}else{
			HttpParamCollections collections=new HttpParamCollections();
			collections.addParams("m", "e");
			collections.addParams("username", strUserName);
			collections.addParams("nickname", strUserNickName);
			collections.addParams("email", strUserEmail);
			collections.addParams("pwd", strUserPwd);
			collections.addParams("sex", userSex+"");
			
			// The phone string is appended directly to the encoded parameter string.
			String registerParams=collections.getParamsString()+ UserPhoneUtil.getPhoneString();
			
			final CustomLoadingDialog box=new CustomLoadingDialog(getActivity());
			
			HttpUtils.doPostAsyn(context, "https://app.example/handle/ProcessHandle.ashx", registerParams, new HttpCallBackHanler() {
				@Override
				public void onRequestCompleteCallBack(HttpContentEntity requestResult) {
					box.closeDialog();
					// Leaves the fragment only when the server reports success and the content
					// parses to a user; otherwise it stays with the form filled in.
					if(requestResult.isSuccessed()){
						ToastUtil.showToast("注册成功");
						// 获得用户信息
						Users user = JsonHepler.GetSingleEnityFromJsonString(
								requestResult.getContent(),
								new TypeToken<Users>() {
								}.getType());
						if (user != null) {
							// 保存用户信息
							UserAuthUtil.saveUserInfor(user);
							//发送状态广播
							CommonUtil.sendUserStatusChangedBroadCast(context, CommonEnum.UserStatusEnum.USER_LOGIN_IN);
							fragmentOutAnimation();
						}
					}else{
						ToastUtil.showToast(requestResult.getContentMsg());
					}
				}
				@Override
				public void onErrorCallBack(HttpErrorType errType,String errMsg,String url) {
					// Network errors close the dialog and show the error.
					box.closeDialog();
					ToastUtil.showToast(errMsg);
				}
			});
		}
	}
	
	@Override
	public void fragmentInAnimation() {
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			FragmentManagerHelper.showFragment(pManager, this);
			FragmentManagerHelper.pushNewTopShowFragment(this);
		}
	}

	@Override
	public void fragmentOutAnimation() {
		Animation containerAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_right);
		if (containerLayout != null) {
			containerLayout.startAnimation(containerAnimation);
			// Pops the top shown fragment right away; the fragment is hidden only when the
			// slide-out ends, so its fields keep their text for the next time it is shown.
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
					FragmentManagerHelper.hideFragment(pManager, RegisterFragment.this);
				}
			});
		}
	}
}
