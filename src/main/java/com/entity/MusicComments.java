/*
 * Only private fields, with no accessors, constructor or methods, so other code can reach them
 * only reflectively.
 */
package com.entity;

/**
 * 歌曲评论,字段名与类型同服务端返回的评论JSON一致
 * */
public class MusicComments {
	private int id;
	private int userid;
	private String nickname;
	private String headpic;
	private String content;
	private String publishtime;
	private int isvip;
	private int is_praised;
	private int zancounts;
	/**
	 * 评论总数
	 */
	private int counts;
}
