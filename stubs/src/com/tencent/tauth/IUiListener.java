package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's IUiListener: the answer of a QQ sign-in or user-info call.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
