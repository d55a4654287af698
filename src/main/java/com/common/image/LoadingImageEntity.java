/*
 * Carries one image waiting to be shown: its address, the target ImageView and the wanted size.
 */
package com.common.image;

import android.widget.ImageView;

import com.entity.DownImageInfor;

/**
 * 等待显示的网络图片:图片地址、目标控件和尺寸
 */
public class LoadingImageEntity extends DownImageInfor {

	/**
	 * These accessors read and write fields inherited from DownImageInfor; height can only be set
	 * here, not read.
	 */
	public ImageView getImg() {
		return imgTarget;
	}
	public void setImg(ImageView img) {
		imgTarget = img;
	}
	public String getUrl() {
		return downUrl;
	}
	public void setUrl(String url) {
		downUrl = url;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
