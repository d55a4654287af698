/*
 * Keeps the logged-in user in one static field and builds the query-string fragments that identify
 * that user to the server. saveUserInfor stores the profile and auth_ticket under "Logined_User"
 * and turns on auto-login. checkLoginedUser later reads those values back and posts them for
 * validation. On success it installs the user with the response content as the ticket; on
 * rejection it clears auto-login and the stored auth_ticket. auth_ticket proves a saved login,
 * while ticket comes from the validation response and is what getLoginedUserIdentify sends.
 */
package com.evsavex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.CommonUtil;
import com.common.SharedPreferencesUtil;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.Users;

/**
 * 用户授权管理帮助类.
 */
public class UserAuthUtil {
	private static Users loginedUser = null;

	/**
	 * 设置当前登陆用户
	 * 
	 * @param user
	 */
	public static void setLoginedUser(Users user) {
		loginedUser = user;
	}
	/**
	 * 判断是否登录
	 */
	public static boolean isUserLogined() {
		// A null field means logged out. Within this class it becomes null again only through
		// setLoginedUser(null).
		return loginedUser != null;
	}

	
	/**
	 * 获取当前登陆用户.
	 */
	public static Users getLoginedUser() {
		return loginedUser;
	}

	/**
	 * 获取用户身份:用户id,用户名,Tickets.
	 */
	public static String getLoginedUserIdentify() {
		// Builds uid, username and ticket joined with '&' and no leading '&', so callers add the
		// separator. Logged out gives an empty string.
		if (loginedUser != null) {
			return new StringBuffer().append("uid=").append(loginedUser.getId())
					.append("&username=").append(loginedUser.getUserName())
					.append("&ticket=").append(loginedUser.getTicket())
					.toString();
		}
		return "";
	}

	/**
	 * 自动登陆校验的是auth_ticket.
	 * 获取用户信息:用户id,用户名,auth_Ticket.
	 * 
	 * @param loginedUser
	 */
	private static String getLoginedAuthIdentify(Users loginedUser) {
		// Same shape, but carries auth_ticket, the value the auto-login check sends.
		if (loginedUser != null) {
			return new StringBuffer().append("uid=").append(loginedUser.getId())
					.append("&username=").append(loginedUser.getUserName())
					.append("&auth_ticket=")
					.append(loginedUser.getAuth_ticket()).toString();
		}
		return "";
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public static void saveUserInfor(Users user) {
		if (user != null) {
			SharedPreferences.Editor editor = SharedPreferencesUtil.getSharedPreferencesEditor("Logined_User");
			editor.putInt("id", user.getId());
			editor.putString("username", user.getUserName());
			editor.putString("nickname", user.getNickName());
			editor.putString("headpic", user.getHeadpic());
			editor.putString("auth_ticket", user.getAuth_ticket());
			editor.putBoolean("sex", user.getSex());
			// This flag is what makes checkLoginedUser contact the server on a later start. The
			// session ticket itself is not stored.
			editor.putBoolean("auto_login", true);
			SharedPreferencesUtil.commitChanges(editor);
			setLoginedUser(user);
		}
	}

	/**
	 * 校验登陆用户是否有效.
	 * 
	 * @param context
	 */
	public static void checkLoginedUser(final Context context) {
		final SharedPreferences preferences = SharedPreferencesUtil
				.getSharedPreferences("Logined_User");
		boolean isAutoLogin = preferences.getBoolean("auto_login", false);
		// Without the flag the method returns with nothing sent, and the user stays logged out.
		if (isAutoLogin) {
			//获取本地的用户信息缓存
			final Users tempUser = new Users();
			// Missing keys fall back to id 0, false and empty strings.
			tempUser.setId(preferences.getInt("id", 0));
			tempUser.setSex(preferences.getBoolean("sex", false));
			tempUser.setHeadpic(preferences.getString("headpic", ""));
			tempUser.setNickName(preferences.getString("nickname", ""));
			tempUser.setUsername(preferences.getString("username", ""));
			tempUser.setAuth_ticket(preferences.getString("auth_ticket", ""));
			
			String urlStr = "https://app.musicplayer.example/handle/ProcessHandle.ashx";
			
			HttpParamCollections params = new HttpParamCollections();
			params.addParams("m","b");
			// The auth fragment is joined to the parameter string with '&'.
			String p = params.getParamsString()+"&"+getLoginedAuthIdentify(tempUser);
			
			//发送自动登陆校验请求到服务端
			HttpUtils.doPostAsyn(context, urlStr, p, new HttpCallBackHanler() {
				@Override
				public void onRequestCompleteCallBack(HttpContentEntity entity) {
					if(entity.isSuccessed()){
						// Only at this point does the user become logged in. The response content
						// becomes the session ticket before the login broadcast is sent.
						UserAuthUtil.loginedUser = tempUser;
						UserAuthUtil.loginedUser.setTicket(entity.getContent());
						CommonUtil.sendUserStatusChangedBroadCast(context,CommonEnum.UserStatusEnum.USER_LOGIN_IN);
					}else{
						// A rejected check turns off auto-login and clears auth_ticket, so later
						// starts skip the request. The other profile keys stay stored.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("auto_login", false);
						editor.putString("auth_ticket", "");
						SharedPreferencesUtil.commitChanges(editor);
					}
				}
				// Request errors change nothing, so auto-login remains on and the next check tries
				// again.
				@Override
				public void onErrorCallBack(HttpErrorType errorType,String msg,String url) {
				}
			});
		}
	}
}
