/*
 * Called after a file is read, with the resulting entity and the load time in milliseconds.
 */
package com.common.interfaces;

/**
 * 加载文件后的回调接口<br>
 * 
 */
public interface OnFileReadCompleted {
	void onFileReadEnded(Object entity, long loadFileMillonSencods);
}
