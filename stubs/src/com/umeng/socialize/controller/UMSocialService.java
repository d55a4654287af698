package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's UMSocialService: nothing goes to the network. Authorization
 * always completes, and each directShare is kept in {@link #posts} (platform, text, music) and
 * reported to the listener as done (200).
 */
public class UMSocialService {
	/** Every post made through directShare, oldest first. */
	public static final List<Post> posts = new ArrayList<Post>();

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String content) {
		entity.setShareContent(content);
	}

	public void setAppWebSite(String webSite) {
		entity.setAppWebSite(webSite);
	}

	public void setShareMedia(UMusic media) {
		entity.setShareMedia(media);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		OauthHelper.setAuthenticated(platform);
		// The Bundle is empty, while the SDK's carries the platform's account keys, so reading
		// them here gives null.
		listener.onComplete(new Bundle(), platform);
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		synchronized (posts) {
			posts.add(new Post(platform, entity.getShareContent(), entity.getShareMedia()));
		}
		listener.onComplete(platform, 200, entity);
	}

	/** One post made through directShare. */
	public static class Post {
		public final SHARE_MEDIA platform;
		public final String text;
		public final UMusic music;

		Post(SHARE_MEDIA platform, String text, UMusic music) {
			this.platform = platform;
			this.text = text;
			this.music = music;
		}
	}
}
