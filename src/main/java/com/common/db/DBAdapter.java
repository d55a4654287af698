/*
 * Wraps one SQLite database named "user_db.db" at version 3, whose tables and create statements
 * come from AppDBConfig. openSQLite must run first, because it builds the DBOpenHelper and stores
 * the database that every later insert, update, delete and query uses. closeSQLite closes through
 * that helper. Most write methods catch and print exceptions instead of throwing, so callers learn
 * of failure only from a boolean or null result where one is returned.
 */
package com.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsavex.common.AppDBConfig;

/**
 ** 数据库操作的类
 * 
 */
public class DBAdapter {

	// 上下文信息
	private Context _mContext;

	private SQLiteDatabase mSQLiteDatabase;

	private DBOpenHelper mSprSQLiteOpenHelper;

	// 数据库的文件名
	private String _dbName;

	// 数据库版本号
	private int _dbVersion;

	// 表名
	private String[] _tableName;

	// 配置数据库，表的SQL语句
	private String[] _createtable;

	// 数据库是否可写入
	private boolean _isWritable;

	public DBAdapter(Context context) {

		_mContext = context;

		_dbName = "user_db.db";

		_dbVersion = 3;

		_tableName = AppDBConfig.TABLE_ARRAY;

		_createtable = AppDBConfig.CREATE_TABLE_ARRAY;

		// 默认为可写
		_isWritable = true;
	}

	/**
	 * 打开数据库
	 * 
	 */
	public void openSQLite() {
		// Creating the helper here lets it run onCreate or onUpgrade when the database is first
		// opened below.
		mSprSQLiteOpenHelper = new DBOpenHelper(_mContext, _dbName, null, _dbVersion,
				_tableName, _createtable);

		// The constructor sets this flag to true, so the writable path is taken.
		if (_isWritable) {
			mSQLiteDatabase = mSprSQLiteOpenHelper.getWritableDatabase();
		} else {
			mSQLiteDatabase = mSprSQLiteOpenHelper.getReadableDatabase();
		}
	}

	/**
	 * 关闭数据库
	 * 
	 */
	public void closeSQLite() {
		mSprSQLiteOpenHelper.close();
	}

	/**
	 * 添加一行记录至objectName表中
	 * 
	 */
	public boolean addOneRecord(String objectName, ContentValues contentValues) {
		boolean isSuc;
		// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
		if (mSQLiteDatabase.insert(objectName, null, contentValues) != -1) {
			isSuc = true;
		} else {
			isSuc = false;
		}
		return isSuc;
	}

	/**
	 * 更新objectName表中的某个字段值
	 * 
	 */
	public boolean updateOneValue(String objectName, String key, String value,
			String whereClass, long id) {
		boolean isSuc = false;
		try {
			// the value is bound as an argument instead of being quoted into the SQL
			String sql = "UPDATE " + objectName + " SET " + key + "=?"
					+ " WHERE " + whereClass + "=" + id;
			mSQLiteDatabase.execSQL(sql, new Object[] { value });
			isSuc = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuc = false;
		}
		return isSuc;
	}

	/**
	 * 更新objectName表中的某行记录
	 * 
	 */
	public void updateOneRecord(String objectName,
			ContentValues contentValues, String whereClass, int id) {
		try {
			// The where clause matches one column to the numeric id with no bound arguments; the
			// count of changed rows is not returned.
			mSQLiteDatabase.update(objectName, contentValues, whereClass + "="
					+ id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除objectName表中的某行记录
	 * 
	 */
	public void deleteOneRecord(String objectName, String whereClass, int id) {
		try {
			mSQLiteDatabase
					.delete(objectName, whereClass + "=" + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据库
	 * 
	 */
	public void DeleteDataBase(String objectName) {
		try {
			// Context.deleteDatabase takes a database file name, not a table name.
			_mContext.deleteDatabase(objectName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除表
	 * 
	 */
	public void DeleteTable(String objectName) {
		try {
			mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + objectName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 清空表
	 * 
	 */
	public void clearTable(String objectName) {
		try {
			mSQLiteDatabase.execSQL("delete from " + objectName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 执行sql语句
	 * 
	 */
	public void excute(String sql) {
		try {
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取数据表中的所有记录
	 * 
	 */
	public Cursor getAllRecord(String objectName, String[] field,
			String whereClass, String[] parseArray, String groupBy,
			String having, String sortOrder) {
		Cursor mCursor = null;
		try {
			// A null whereClass, groupBy, having or sortOrder omits that clause. The caller owns
			// the returned cursor and must close it; null means the query threw.
			mCursor = mSQLiteDatabase.query(objectName, field, whereClass,
					parseArray, groupBy, having, sortOrder);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = null;
		}
		return mCursor;
	}
	
}
