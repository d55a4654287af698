/*
 * Receives the result of an asynchronous post: either the response, or an error type, message and
 * URL.
 */
package com.evsavex.common;

import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

public interface HttpCallBackHanler {
	public void onRequestCompleteCallBack(HttpContentEntity responseEntity);

	public void onErrorCallBack(HttpErrorType errorType, String errorMsg,String url);
}
