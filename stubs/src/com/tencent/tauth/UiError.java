package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's UiError: why a QQ call failed.
 */
public class UiError {
	public String errorMessage;

	/**
	 * The SDK's UiError also carries an error code and detail.
	 */
	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
