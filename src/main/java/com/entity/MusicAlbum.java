/*
 * Holds one album record (id, owner, name, cover) and moves it through a Parcel so albums can pass
 * between Android components. The Creator reads the four values in the order writeToParcel writes
 * them: two ints, then two strings.
 */
package com.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的音乐专辑
 * */
public class MusicAlbum implements Parcelable {
	private int id;
	private int ownerId;
	private String albumName;
	private String albumCover;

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
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public void setAlbumCover(String albumCover) {
		this.albumCover = albumCover;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(ownerId);
		dest.writeString(albumName);
		dest.writeString(albumCover);
	}

	/**
	 * Values are read straight into the private fields. A value added to writeToParcel must be
	 * read here at the same position, or every value after it shifts.
	 */
	public static final Parcelable.Creator<MusicAlbum> CREATOR = new Parcelable.Creator<MusicAlbum>() {
		@Override
		public MusicAlbum createFromParcel(Parcel source) {
			MusicAlbum album = new MusicAlbum();
			album.id = source.readInt();
			album.ownerId = source.readInt();
			album.albumName = source.readString();
			album.albumCover = source.readString();
			return album;
		}

		@Override
		public MusicAlbum[] newArray(int size) {
			return new MusicAlbum[size];
		}
	};
}
