/*
 * Sends comment actions to the server as asynchronous posts with the logged-in user's identity
 * appended. Each response goes to the given callback.
 */
package com.evsavex.common;

import android.content.Context;

import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;

/** 音乐评论相关helper **/
public class MusicCommentsHelper {

	public static void sendCommentsToServer(Context context, int uid,int mid, String comments, HttpCallBackHanler callBackHanler){
		HttpParamCollections collections = new HttpParamCollections();
		// Posts the comment text for music mid, tagged with the Android device type.
		collections.addParams("m", "p");
		collections.addParams("mid", mid);
		collections.addParams("ct", comments);
		collections.addParams("did", CommonEnum.DeviceTypeEnum.Android.value());
		HttpUtils.doPostAsyn(context, "https://app.example/handle/ProcessHandle.ashx", collections.getParamsString() + "&" + UserAuthUtil.getLoginedUserIdentify(), callBackHanler);
	}

	public static void praiseCommentsByCid(Context context, int mid, int cid, HttpCallBackHanler callBackHanler) {
		HttpParamCollections collections = new HttpParamCollections();
		// Praises comment cid of music mid.
		collections.addParams("m", "aj");
		collections.addParams("cid", cid);
		collections.addParams("mid", mid);
		HttpUtils.doPostAsyn(context, "https://app.example/handle/ProcessHandle.ashx", collections.getParamsString() + "&" + UserAuthUtil.getLoginedUserIdentify(), callBackHanler);
	}

}
