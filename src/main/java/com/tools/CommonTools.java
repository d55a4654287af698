/*
 * Static helpers: an MD5 digest delegated to LoaderImpl, whitespace stripping for markup or JSON
 * text, and the status bar height.
 */
package com.tools;

import android.content.Context;

import com.common.image.LoaderImpl;

/**
 * 通用工具方法
 */
public class CommonTools {

	/**
	 * 字符串的MD5值(32位小写十六进制)
	 */
	public static String getMD5Str(String str) {
		return LoaderImpl.getMD5Str(str);
	}

	/**
	 * 去掉换行、制表符及其两边的空格,去掉标签之间的空白和首尾空白;只有空白的字符串得到"".
	 * 换行和制表符在JSON里只能出现在字符串之外,去掉后JSON仍然有效
	 */
	public static String replaceWhiteSpaces(String str) {
		// For example, "<a>", newline, two spaces, "<b> x </b>", newline, "</a> " becomes "<a><b>
		// x </b></a>". Spaces inside the text stay.
		return str.replaceAll("\\s*[\\r\\n\\t]\\s*", "").replaceAll(">\\s+<", "><").trim();
	}

	/**
	 * 状态栏高度(像素),取不到时为0
	 */
	public static int getStatusBarHeight(Context context) {
		int height = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
}
