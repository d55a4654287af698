/*
 * Describes a song file on the device by id, title, artist, size, duration and path, plus a flag
 * that records whether the file exists.
 */
package com.entity;

public class LocalMusicEntity {
    private int id;
    private String musicname;
    private String artist;// 作者
    private long musicSize;// 歌曲大小
    private long duration; // 时间
    private String path;

    /**
     * Starts false, so a new entity reports its file as missing until setFileExist(true) is
     * called; the matching flag in DownloadMusicEnity starts true.
     */
    private boolean isFileExist;// 文件是否存在

    public void setFileExist(boolean isFileExist) {
	this.isFileExist = isFileExist;
    }

    public boolean IsFileExist() {
	return isFileExist;
    }

    public String getMusicPath() {
	return path;
    }

    public void setMusicPath(String path) {
	this.path = path;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getArtist() {
	return artist;
    }

    public void setArtist(String artist) {
	this.artist = artist;
    }

    public long getMusicSize() {
	return musicSize;
    }

    public void setMusicSize(long musicSize) {
	this.musicSize = musicSize;
    }

    public long getMusicDuration() {
	return duration;
    }

    public void setMusicDuration(long duration) {
	this.duration = duration;
    }

    public String getMusicName() {
	return musicname;
    }

    public void setMusicName(String musicname) {
	this.musicname = musicname;
    }

}
