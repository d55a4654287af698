package com.entity;

import android.widget.ImageView;

/**
 * 下载图片的时候构造的参数..
 */
public class DownImageInfor {
    public String downUrl;// 远程图片的地址
    public ImageView imgTarget;// 目标
    public boolean isCache2Mem;// 是否要缓存到内存中 默认为true
    public boolean isCache2File;// 是否要缓存到本地
    public boolean isCancel;// 是否要取消
    public int groupId;// 把归属到同一的放到分组中;
    public int width;// 图片的宽度
    public int height;// 图片的高度

    /**
     * Defaults are group 1, not cancelled, and cached both in memory and to file. width and height
     * stay 0 until set.
     */
    public DownImageInfor() {
	this.groupId = 1;
	this.isCancel = false;
	this.isCache2Mem = true;
	this.isCache2File = true;
    }

}
