/*
 * Receives a loaded Bitmap together with its path, width and height.
 */
package com.common.interfaces;

import android.graphics.Bitmap;

public interface ImageCallback {
	void onImageLoaded(Bitmap bitmap, String path, int width, int heigth);
}
