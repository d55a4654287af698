/*
 * Download listener receiving total length, current size, the finished path and name, or error
 * text.
 */
package com.common.interfaces;

public interface IProgressCallBack {
	void onInited(long fileLength);

	void onProgressUpdate(long currentSize);

	void onDownloadCompletedCallBack(String path, String fileName);

	void onErrorCallBack(String errorMsg);
}
