/*
 * Builds a download's temporary file name from the MD5 of a fixed prefix plus the music id,
 * followed by ".mp3.part", so the same id always gives the same name.
 */
package com.evsavex.common;

import com.tools.CommonTools;

/**
 * 临时文件名处理类.
 * 下载的时候,下载过程中,是临时文件名,下载完成那么就改名
 */
public class TempFileNameHanlder {
	static final String MD5_KEY = "blueocean~!@#$%";
	public static String getRandomTempName(int musicId) {
		String str = MD5_KEY + musicId;
		return new StringBuffer().append(CommonTools.getMD5Str(str)).append(".mp3.part").toString();
	}
}
