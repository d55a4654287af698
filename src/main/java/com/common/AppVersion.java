/*
 * Holds the contents of the update file: a numeric version code, a display name, the update notes
 * and the package address. Each value is stored and read back through plain accessors, with no
 * checks on what is set.
 */
package com.common;

/**
 * 应用版本信息,对应更新文件version.xml的内容
 */
public class AppVersion {
	private int versionCode;
	private String versionName;
	private String updates;// 更新说明
	private String url;// 安装包地址

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUpdates() {
		return updates;
	}
	public void setUpdates(String updates) {
		this.updates = updates;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
