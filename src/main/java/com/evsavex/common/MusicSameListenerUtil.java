/*
 * Records and fetches which users listened to the same song, through posts to the server's process
 * handler.
 */
package com.evsavex.common;

import android.content.Context;

import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;
import com.entity.Users;

/** 用户听到相同歌曲的记录 **/ 
public class MusicSameListenerUtil {

	/** 添加听歌记录 **/
	public static void addNewMusicSameListener(Context context,final int mid){
		// Nothing is sent without a logged-in user.
		Users users=UserAuthUtil.getLoginedUser();
		if(users==null){
			return;
		}
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "ak");
		collections.addParams("mid", mid);
		collections.addParams("headpic",users.getHeadpic());
		collections.addParams("nickname",users.getNickName());
		// The response and any error are ignored, and the method returns before the post
		// completes.
		HttpUtils.doPostAsyn(context, "https://app.example/handle/ProcessHandle.ashx",
				collections.getParamsString() + "&"+ UserAuthUtil.getLoginedUserIdentify(), new HttpCallBackHanler() {
					@Override
					public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
					}

					@Override
					public void onErrorCallBack(HttpErrorType errorType,String errorMsg, String url) {
					}
				});
	}
	
	/** 获取听到相同歌曲的记录**/
	public static void getMusicSameListener(Context context,int mid,HttpCallBackHanler callBackHanler){
		HttpParamCollections collections = new HttpParamCollections();
		collections.addParams("m", "al");
		collections.addParams("mid", mid);
		// Unlike the add request, this one appends no user identity, and the caller's callback
		// gets the result.
		HttpUtils.doPostAsyn(context, "http://app.example/handle/ProcessHandle.ashx",
				collections.getParamsString(), callBackHanler);
	}
	
}
