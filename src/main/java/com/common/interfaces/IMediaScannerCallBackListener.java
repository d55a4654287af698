/*
 * Receives the scanned file's path and its Uri when a media scan finishes.
 */
package com.common.interfaces;

import android.net.Uri;

public interface IMediaScannerCallBackListener {
	abstract void onScanFinished(String path, Uri uri);
}
