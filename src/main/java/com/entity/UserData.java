/*
 * A plain mutable bean for one user's profile: identity strings, a score, a sex flag, two relation
 * flags and a set of int counters. Each field is reached only through its own getter and setter,
 * with no validation, so any value, including negative counts or null strings, is stored as given.
 * Nothing is computed from other fields, and setters may be called in any order. Until set, the
 * int counters read 0, the strings read null and the flags read false.
 */
package com.entity;

/**
 * 用户基本数据的类
 * */
public class UserData {
	private int id;
	private String username;
	private String nickname;
	private String headpic; 
	private int userscore;
	private boolean sex;
	/**
	 * The two relation flags are set to false explicitly; every other primitive field gets the
	 * same default from Java, and both strings start as null.
	 */
	private boolean isfocused = false;
	private boolean isblacked = false;
	private int rq;
	private int musicRange;
	private int asigntimes;
	private int csigntimes;
	private int msgcount;
	private int presentcount;
	private int fanscount;
	private int intrestedcount;
	private int visitorcount;
	private int imagealbumcount;
	private int musicalbumcount;
	private int musicount;
	
	/**
	 * The accessor names don't follow the field casing (musicount, imagealbumcount, msgcount), so
	 * a rename must touch the field and both methods separately.
	 */
	public int getMusicount() {
		return musicount;
	}
	
	public void setMusicount(int musicount) {
		this.musicount = musicount;
	}

	public int getImageAlbumcount() {
		return imagealbumcount;
	}
	
	public void setImageAlbumcount(int imagealbumcount) {
		this.imagealbumcount = imagealbumcount;
	}

	public int getMusicAlbumcount() {
		return musicalbumcount;
	}
	
	public void setMusicAlbumcount(int musicalbumcount) {
		this.musicalbumcount = musicalbumcount;
	}

	public int getMsgCount() {
		return msgcount;
	}
	
	/**
	 * The parameter is named count, not msgcount, so the plain assignment reaches the field
	 * without needing this.
	 */
	public void setMsgCount(int count) {
		msgcount = count;
	}
	
	public int getVisitorCount() {
		return visitorcount;
	}
	
	public void setVisitorCount(int count) {
		visitorcount = count;
	}
	
	public int getFanscount() {
		return fanscount;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public int getIntrestedcount() {
		return intrestedcount;
	}

	public void setIntrestedcount(int intrestedcount) {
		this.intrestedcount = intrestedcount;
	}

	public int getCsignTimes() {
		return csigntimes;
	}
	public void setCsignTimes(int csigntimes) {
		this.csigntimes = csigntimes;
	}
	
	public int getAsignTimes() {
		return asigntimes;
	}
	public void setAsignTimes(int asigntimes) {
		this.asigntimes = asigntimes;
	}
	public int getMusicRange() {
		return musicRange;
	}
	public void setMusicRange(int musicRange) {
		this.musicRange = musicRange;
	}
	public int getRq() {
		return rq;
	}
	public void setRq(int rq) {
		this.rq = rq;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The getter spells the name as getUserName while the setter is setUsername, so searches or
	 * renames must cover both spellings.
	 */
	public String getUserName() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickName() {
		return nickname;
	}
	public void setNickName(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public int getUserscore() {
		return userscore;
	}
	public void setUserscore(int userscore) {
		this.userscore = userscore;
	}
	/**
	 * The class does not say which sex true stands for; callers that set and read it have to agree
	 * on that mapping.
	 */
	public boolean getSex() {
		return sex;
	}
	public void setSex(boolean sex) {
		this.sex = sex;
	}
	
	public int getPresentCount() {
		return presentcount;
	}
	
	public void setPresentCount(int count){
		presentcount = count;
	}
	
	/**
	 * 是否被浏览用户关注了，默认false
	 * */
	public boolean isfocused() {
		return isfocused;
	}
	public void setIsfocused(boolean isfocused) {
		this.isfocused = isfocused;
	}
	/**
	 * 是否被浏览用户加入黑名单了
	 * */
	public boolean isblacked() {
		return isblacked;
	}
	/**
	 * The parameter is named isblack but is written to the isblacked field.
	 */
	public void setIsblacked(boolean isblack) {
		this.isblacked = isblack;
	}
	
}
