/*
 * Creates and upgrades the database tables for DBAdapter. On first creation it runs each create
 * statement; on a version rise it hands the old and new versions to DbUpdaterHelper; on a version
 * drop it only logs.
 */
package com.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 ** sqlite的底层操作
 * 
 */

public class DBOpenHelper extends SQLiteOpenHelper {
	
	// 表名
	private String[] _tableName;
	
	// 配置数据库，表的SQL语句
	private String[] _createTable;
	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, String[] tableName, String[] createTable) {

		super(context, name, null, version);

		_tableName = tableName;

		_createTable = createTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The table names only set the count, so the create array must hold at least as many
		// statements, paired by index.
		for (int i = 0; i < _tableName.length; i++) {
			db.execSQL(_createTable[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("onUpgrade", "old:" + oldVersion + ",new:" + newVersion);
		DbUpdaterHelper upHelper = new DbUpdaterHelper(db);
		upHelper.UpdateDbToNewVeision(oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Overriding this stops SQLiteOpenHelper's default, which throws on a downgrade, so the
		// existing schema is kept.
		Log.e("onDowngrade", "old:" + oldVersion + ",new:" + newVersion);
	}
}
