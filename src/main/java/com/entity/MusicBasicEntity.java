/*
 * Serializable song record holding the id, name, url, singer names, domain, heat, head picture,
 * recommend and new flags, upload time and a downloaded flag. Equality and hashCode rest on id
 * alone, so two instances of the same song match in lists and sets even when their other fields
 * differ.
 */
package com.entity;

import java.io.Serializable;

/**
 * 基本的歌曲数据..
 * 
 */
public class MusicBasicEntity implements Serializable {

    private int id; // 歌曲id
    /**
     * Defaults to false; callers set it for songs stored on the device.
     */
    private boolean isLocalMusic = false; // 是否是本地歌曲

    public void setIsLocalMusic(boolean isLocalMusic) {
		this.isLocalMusic = isLocalMusic;
    }

    /**
     * 检测是否是本地音乐...
     */
    public boolean isLocalMusic() {
		return isLocalMusic;
    }

    private String songname;
    private String songurl;/* 最终地址 */
    private String nickname; // 作者
    private String username;// 作者
    private int domainid;
    private int rq; // 热度
    private String headpic;
    private boolean isrecomand; // 是否推荐
    /**
     * Kept as the string it was set with; nothing here parses it.
     */
    private String uploadtime;
    private int ownerid;
    // 是否是前7天的歌？
    private int isnew;

    private int addtion;// 最新推荐的时候的附加值

    // 是否已经下载
    private boolean isDownload = false;

    public String getHeadPic() {
		return headpic;
    }

    public void setHeadPic(String headpic) {
		this.headpic = headpic;
    }

    public int getId() {
		return id;
    }

    public void setId(int id) {
		this.id = id;
    }

    /**
     * 返回用户id(歌手id)
     * 
     */
    public int getOwnerId() {
		return ownerid;
    }

    /**
     * 设置用户id(歌手id)
     * 
     */
    public void setOwnerId(int ownerid) {
		this.ownerid = ownerid;
    }

    public String getSongName() {
		return songname;
    }

    public void setSongName(String songname) {
		this.songname = songname;
    }

    public String getMusicUrl() {
		return songurl;
    }

    public void setMusicUrl(String musicurl) {
		this.songurl = musicurl;
    }

    public int getDomainId() {
		return domainid;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setDomainId(Integer domainid) {
		this.domainid = domainid;
    }

    public String getNickName() {
		return nickname;
    }

    public void setNickName(String nickName) {
		this.nickname = nickName;
    }

    public void setUserName(String userame) {
		this.username = userame;
    }

    public String getUserName() {
		return this.username;
    }

    public boolean isIsrecomand() {
		return isrecomand;
    }

    public void setIsrecomand(boolean isrecomand) {
		this.isrecomand = isrecomand;
    }

    @Override
    public boolean equals(Object o) {
		boolean result = false;
		// Objects of any other type, and null, go to Object.equals, an identity check that gives
		// false here.
		if (o instanceof MusicBasicEntity) {
		    MusicBasicEntity music = (MusicBasicEntity) o;
		    if (this.id == music.id) {
			result = true;
		    }
		} else {
		    result = super.equals(o);
		}
		return result;
    }

    @Override
    public int hashCode() {
		// Follows equals: entities with the same id hash alike.
		return id;
    }
    /*
     * 返回指示热度
     */

    public int getRq() {
		return rq;
    }

    // 设置指示热度
    public void setRq(int rq) {
		this.rq = rq;
    }

    public String getUploadtime() {
		return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
    }

    /**
     * Only the stored value 1 counts as new; 0 or any other number gives false.
     */
    public boolean Isnew() {
	if (isnew == 1) {
	    return true;
	}
	return false;
    }

    public void setIsnew(int isnew) {
	this.isnew = isnew;
    }

    // 返回附加值
    public int getAddtion() {
	return addtion;
    }

    public void setAddtion(int addtion) {
	this.addtion = addtion;
    }

    // 获取下载的状态...
    public boolean isDownload() {
	// False until setDownload(true) is called.
	return isDownload;
    }

    public void setDownload(boolean isDownload) {
	this.isDownload = isDownload;
    }

}
