/*
 * Extends UserData with login tickets, the VIP flag and the medal id list, and writes the whole
 * user into a Parcel, inherited fields first. writeToParcel and the Creator must stay in step: ten
 * values in the same order, with both booleans carried as ints.
 */
package com.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录用户及用户列表中的用户,由Gson按字段名从服务端的JSON填充
 * */
public class Users extends UserData implements Parcelable {
	private String ticket;
	private String auth_ticket;
	private boolean isvip;
	/**
	 * 用逗号分隔的勋章id,没有勋章时为null
	 */
	private String medallist;

	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getAuth_ticket() {
		return auth_ticket;
	}
	public void setAuth_ticket(String auth_ticket) {
		this.auth_ticket = auth_ticket;
	}
	public boolean isVip() {
		return isvip;
	}
	public String getMedalList() {
		return medallist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeString(getUserName());
		dest.writeString(getNickName());
		dest.writeString(getHeadpic());
		// A boolean is written as 1 or 0, and the reader treats only 1 as true, so true
		// round-trips as 1 and back to true.
		dest.writeInt(getSex() ? 1 : 0);
		dest.writeInt(getRq());
		dest.writeString(ticket);
		dest.writeString(auth_ticket);
		dest.writeInt(isvip ? 1 : 0);
		dest.writeString(medallist);
	}

	public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {
		@Override
		public Users createFromParcel(Parcel source) {
			Users user = new Users();
			user.setId(source.readInt());
			user.setUsername(source.readString());
			user.setNickName(source.readString());
			user.setHeadpic(source.readString());
			user.setSex(source.readInt() == 1);
			user.setRq(source.readInt());
			// The fields declared here are set directly, while the inherited ones go through
			// UserData's setters.
			user.ticket = source.readString();
			user.auth_ticket = source.readString();
			user.isvip = source.readInt() == 1;
			user.medallist = source.readString();
			return user;
		}

		@Override
		public Users[] newArray(int size) {
			return new Users[size];
		}
	};
}
