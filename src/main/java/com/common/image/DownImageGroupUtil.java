/*
 * Group id is the object's hashCode, or -1 for null.
 */
package com.common.image;

/**
 * 分类管理下载的图片
 */
public class DownImageGroupUtil {
	public static int getNewGroupId(Object obj) {
		if (obj == null) {
			return -1;
		} else {
			return obj.hashCode();
		}
	}
}
