/*
 * Reports which dialog choice was made, as YES, NO or CANCEL.
 */
package com.common.interfaces;

public interface IDialogResultListener {

	enum DialogClickResult {
		YES, NO, CANCEL
	}

	void clickCallBack(DialogClickResult result);

}
