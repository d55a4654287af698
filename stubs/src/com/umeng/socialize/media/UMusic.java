package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's UMusic: keeps the music shared with a post.
 */
public class UMusic {
	private final String url;
	private String author;
	private String title;
	private UMImage thumb;
	private String targetUrl;

	public UMusic(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public UMImage getThumb() {
		return thumb;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
