/*
 * Mutable holder for one user message: the owner, the sender and receiver ids, the device type and
 * the text.
 */
package com.entity;

/**
 * 用户留言
 * */
public class UserMsgs {
	private int id;// 回复的留言id,新留言为0
	private int ownerId;
	private int userId;
	private int reciveId;
	/**
	 * deviceType is stored as given; this class gives its values no meaning and checks no range.
	 */
	private int deviceType;
	private String content;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getReciveId() {
		return reciveId;
	}
	public void setReciveId(int reciveId) {
		this.reciveId = reciveId;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
