package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMusic;

/**
 * Stand-in for the Umeng social SDK's SocializeEntity: keeps the text, media and web site the app
 * sets on its share service.
 */
public class SocializeEntity {
	private String shareContent;
	private UMusic shareMedia;
	private String appWebSite;

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public UMusic getShareMedia() {
		return shareMedia;
	}

	public void setShareMedia(UMusic shareMedia) {
		this.shareMedia = shareMedia;
	}

	public String getAppWebSite() {
		return appWebSite;
	}

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}
}
