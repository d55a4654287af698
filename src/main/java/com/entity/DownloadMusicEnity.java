/*
 * Mutable record of one music download. It holds what to fetch (id, name, url, singer, head
 * picture), where it goes (a temporary file name and a final save path), how far it got (total
 * size and bytes downloaded), its state and the FileDownloader working on it. Two records are
 * equal when their musicIds match, and hashCode returns musicId, so lists and sets treat them as
 * the same download.
 */
package com.entity;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.FileDownloader;

/**
 * 下载内容表....
 */
public class DownloadMusicEnity {
    private int musicId;// 下载的音乐id
    private String musicname;
    private String musicurl;// 音乐下载的url
    private String headpic;// 头像
    private String savePath;// 保存路径(最终保存名)
    /**
     * A new record starts in the waiting state until setDownloadState changes it.
     */
    private CommonEnum.DownloadState downloadState = CommonEnum.DownloadState.waiting;// 保存的状态(默认为等待下载)

    private String nickName;// 歌曲的歌手名
    private long musicSize;// 歌曲的大小
    private String tempFileName;
    /**
     * Bytes fetched so far; musicSize holds the size of the whole song.
     */
    private long downloadedLength; // 已经下载的大小

    /**
     * Starts true, so a record counts its file as present until setIsFileExist(false) is called.
     */
    private boolean isFileExist = true;// 文件是否存在
    private FileDownloader fileDownloader;// 下载器

    // 目的域
    private int domainId;

    private int ownerId;

    public void setIsFileExist(boolean isexist) {
	isFileExist = isexist;
    }

    /**
     * 判断文件是否存在....
     */
    public boolean IsFileExist() {
	return isFileExist;
    }

    public int getDomainId() {
	return domainId;
    }

    public void setDomainId(int domainId) {
	this.domainId = domainId;
    }

    public int getOwnerId() {
	return ownerId;
    }

    public void setOwnerId(int ownerId) {
	this.ownerId = ownerId;
    }

    public void setTempSaveFileName(String tempName) {
	tempFileName = tempName;
    }

    public void setSavePath(String path) {
	savePath = path;
    }

    public String getSavePath() {
	return savePath;
    }

    // 获取临时保存的路径
    public String getTempSaveFileName() {
	return tempFileName;
    }

    public FileDownloader getFileDownloader() {
	return fileDownloader;
    }

    public void setFileDownloader(FileDownloader fileDownloader) {
	this.fileDownloader = fileDownloader;
    }

    public int getMusicId() {
	return musicId;
    }

    public void setMusicId(int musicId) {
	this.musicId = musicId;
    }

    public String getMusicUrl() {
	return musicurl;
    }

    public void setMusicUrl(String musicUrl) {
	this.musicurl = musicUrl;
    }

    public String getNickName() {
	return nickName;
    }

    public void setNickName(String nickName) {
	this.nickName = nickName;
    }

    public CommonEnum.DownloadState getDownloadState() {
	return downloadState;
    }

    // 下载的状态
    public void setDownloadState(CommonEnum.DownloadState state) {
	this.downloadState = state;
    }

    public long getMusicSize() {
	return musicSize;
    }

    public void setMusicSize(long musicSize) {
	this.musicSize = musicSize;
    }

    public long getDownloadedLength() {
	return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
	this.downloadedLength = downloadedLength;
    }

    @Override
    public boolean equals(Object o) {
	boolean result = false;
	// Objects of any other type, and null, go to Object.equals, which checks identity and so
	// returns false here.
	if (o instanceof DownloadMusicEnity) {
	    DownloadMusicEnity music = (DownloadMusicEnity) o;
	    if (this.musicId == music.musicId) {
		result = true;
	    }
	} else {
	    result = super.equals(o);
	}
	return result;
    }

    @Override
    public int hashCode() {
	// Follows equals: entities with the same musicId hash alike.
	return musicId;
    }

    public String getMusicName() {
	return musicname;
    }

    public void setMusicName(String musicname) {
	this.musicname = musicname;
    }

    public String getHeadpic() {
	return headpic;
    }

    public void setHeadpic(String headpic) {
	this.headpic = headpic;
    }

}
