/*
 * Signs a user in through the QQ SDK and then with the app's server. Login starts the SDK flow; on
 * success it fetches the QQ profile and sends nickname, region, sex, openid and access token, plus
 * the phone string, to the server through beginCheck. When the server replies, the returned user
 * is stored and a login broadcast is sent. Every path ends in one ILoginResultListener.callback
 * call, with false and a message on cancel or error. The auth object and context are static and
 * set when the class loads.
 */
package com.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.UserAuthUtil;
import com.common.interfaces.ILoginResultListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginUtil {
	public static final String TAG = "QQLoginUtil";
	/**
	 * This is read at class load, so ContextHelper must already supply the application context
	 * before this class is first used.
	 */
	static Context  context = ContextHelper.getApplicationContext();
	public static final QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
			context);
	/**
	 * Replaced on each successful login, so only the latest profile request is kept.
	 */
	static UserInfo mInfo;
	
	public static void LoginOut() {
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(context);
		}
	}

	public static void Login(Activity activity,final ILoginResultListener callBackListener){
		// An already valid session is not reused: the else branch logs out and reports failure, so
		// the caller must call Login again to sign in fresh.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				// 登陆取消函数
				@Override
				public void onCancel() {
					ToastUtil.showToast("已取消登录");
					callBackListener.callback(false, "已取消登录");
				}
				// 登陆成功
				@Override
				public void onComplete(Object response) {
					Log.e(TAG, "-------------login response received");
					JSONObject json = (JSONObject) response;
					try {
						// ret 0 marks success; any other value, or a missing key, ends in a
						// failure callback.
						if (json.getInt("ret") == 0) {// 获取用户登陆返回结果
							// These are final so the nested profile listener can capture them.
							final String openid = json.getString("openid");
							final String access_token = json
									.getString("access_token");
							mInfo = new UserInfo(context, mQQAuth.getQQToken());
							mInfo.getUserInfo(new IUiListener() {// 登陆成功后返回用户信息
								@Override
								public void onError(UiError arg0) {
									ToastUtil.showToast(arg0.errorMessage);
									callBackListener.callback(false, arg0.errorMessage);
								}
								@Override
								public void onComplete(Object arg0) {
									Log.e(TAG, "-------------" + arg0.toString());
									JSONObject json = (JSONObject) arg0;
									try {
										if (json.getInt("ret") == 0) {
											String nickname = json.getString("nickname");
											String gender = json.getString("gender");
											// sex is 0 only when gender equals the literal
											// checked; any other value, including empty, gives 1.
											int sex = 0;
											if ("男".equals(gender)) {
												sex = 0;
											}
											else
											{
												sex=1;
											}
											String p = json.getString("province");
											String c = json.getString("city");
											HttpParamCollections collections= new HttpParamCollections();
											collections.addParams("m", "cql");
											collections.addParams("nickname", nickname);
											collections.addParams("p", p);
											collections.addParams("c", c);
											collections.addParams("sex", sex);
											collections.addParams("openid", openid);
											collections.addParams("access_token", access_token);
											// The phone string is concatenated directly onto the
											// parameter string, with no separator added here.
											QQLoginUtil.beginCheck(collections.getParamsString()+UserPhoneUtil.getPhoneString(), callBackListener);
										}															
										else
										{
											ToastUtil.showToast("信息未正常返回,请重试");
											callBackListener.callback(false, "信息未正常返回,请重试");
										}
									} catch (JSONException e) {
										ToastUtil.showToast("获取信息出错,请重试");
										callBackListener.callback(false, "获取信息出错,请重试");
									}
								}
								@Override
								public void onCancel() {
									callBackListener.callback(false, "已取消登录");
								}
							});
						} else {
							ToastUtil.showToast("登录出错,请重试");
							callBackListener.callback(false, "登录出错,请重试");
						}
					} catch (JSONException e) {
						callBackListener.callback(false, "登录出错,请重试");
					}
				}
				@Override
				public void onError(UiError e) {
					ToastUtil.showToast(e.errorMessage);
					callBackListener.callback(false, e.errorMessage);
				}
			};// end listener

			mQQAuth.login(activity, "get_simple_userinfo,", listener);
		} 
		else 
		{
			mQQAuth.logout(activity);
			callBackListener.callback(false, "登录出错,请重试");
		}
	}
	static void beginCheck(String params,final ILoginResultListener listener)
	{
		HttpUtils.doPostAsyn(context, "https://app.musicservice.example/handle/ProcessHandle.ashx", params,new HttpCallBackHanler() {
			@Override
			public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
				if(responseEntity.isSuccessed())
				{
					// The server's data must be a JSON array whose first element is the user. If
					// parsing yields null, saving and the broadcast are skipped, yet the server's
					// success flag still goes to the listener.
					Users user=JsonHepler.GetSingleEnityFromJsonString(responseEntity.getContent(), new TypeToken<Users>() {}.getType());
					if(user!=null)
					{
						UserAuthUtil.saveUserInfor(user);
						CommonUtil.sendUserStatusChangedBroadCast(context, CommonEnum.UserStatusEnum.USER_LOGIN_IN);
					}
				}
				listener.callback(responseEntity.isSuccessed(), responseEntity.getContentMsg());
			}
			@Override
			public void onErrorCallBack(HttpErrorType errorType, String errorMsg,String requestMethod) {
				listener.callback(false, errorMsg);
			}
		});
	}
}
