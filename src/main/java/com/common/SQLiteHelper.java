/*
 * Opens the app's local SQLite database and creates its two tables. The download table has a state
 * column and the listen-history table does not; both stamp each inserted row with the local time.
 */
package com.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	static final String  DB_NAME="evsavex";
	static final int   DB_VERSION=1;
	static final String TB_NAME_DOWNLOAD="music_download";
	static final String TB_NAME_LISTEN_HISTORY="music_listenhistory";
	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_NAME_DOWNLOAD+"( id integer  primary key autoincrement,"
				+ "musicid integer ,username varchar,musicname varchar,nickname varchar,path varchar,state int,downloadtime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_NAME_LISTEN_HISTORY+"( id integer  primary key autoincrement,"
				+ "musicid integer ,username varchar,musicname varchar,nickname varchar,path varchar,downloadtime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))");
	}

	/**
	 * This is empty, so raising DB_VERSION leaves existing tables as they are, and new columns
	 * would not appear on installed databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
