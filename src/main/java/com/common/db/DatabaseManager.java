/*
 * Keeps one shared SQLite connection for the app and wraps common insert, update, delete, drop and
 * query calls on it. initializeInstance must run first; it builds the helper from the fixed file
 * name, version 3 and the table arrays from AppDBConfig, and getInstance then returns that same
 * object. openDatabase and closeDatabase count callers, so the handle opens on the first open and
 * closes when the count returns to zero. Every record method uses that handle and so needs an open
 * count above zero. The write helpers report failure as false and the queries as null, printing
 * the exception instead of throwing it.
 */
package com.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsavex.common.AppDBConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库打开关闭管理类
 * 
 */
public class DatabaseManager {
	/**
	 * Stays null until initializeInstance runs, and getInstance rejects that state.
	 */
	private static DatabaseManager instance;
	private static DBOpenHelper mDatabaseHelper;
	/**
	 * Shared by every data method; assigned only when the open count goes from 0 to 1.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Kept from the first initializeInstance call only; DeleteDataBase deletes through it.
	 */
	private static Context _mContext;

	private static String _dbName = "user_db.db";
	private static int _dbVersion = 3;
	private static String[] _tableName= AppDBConfig.TABLE_ARRAY;
	private static String[] _createtable= AppDBConfig.CREATE_TABLE_ARRAY;
	/**
	 * Only read in openDatabase and never changed in this class, so the handle is always opened
	 * writable.
	 */
	private static boolean _isWritable =true;
	/**
	 * Only the first call builds the helper; later calls return the same instance and ignore their
	 * context.
	 */
	public static synchronized DatabaseManager initializeInstance(Context context) {
		if (instance == null) {
			_mContext=context;
			mDatabaseHelper = new DBOpenHelper(_mContext,
					_dbName, null, _dbVersion,_tableName,_createtable);
			instance = new DatabaseManager();
		}
		return instance;
	}
 

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class
					.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; two opens and one close leave
	 * 1 and the handle open.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Synchronized with closeDatabase so the count test and the actual open or close happen
	 * together.
	 */
	public synchronized void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {

			if (_isWritable)
				mDatabase = mDatabaseHelper.getWritableDatabase();
			else
				mDatabase = mDatabaseHelper.getReadableDatabase();
			// Opening new database
		}

	}

	/**
	 * Closes only when the count reaches 0; open, open, close, close closes on the second close.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();

		}
	}

	/*
	 * 添加记录 return boolean
	 */
	public boolean addOneRecord(String tableName, ContentValues cv) {
		// insert gives the new row id, or -1 when the row could not be written.
		long idx = mDatabase.insert(tableName, null, cv);
		return (idx != -1);
	}

	/*
	 * 修改记录一个字段 return boolean
	 */
	public boolean updateOneValue(String tableName, String modifyColumnName,
			Object modifyValue, String tableID, long idIndex) {
		try {

			// Only the new value is bound as a parameter, after String.valueOf;
			// updateOneValue("t","name","x","id",5) runs UPDATE t SET name=? WHERE id=5. True
			// means no exception, not that a row matched.
			String sql = "UPDATE " + tableName + " SET " + modifyColumnName
					+ "=? WHERE " + tableID + "=" + idIndex;
			mDatabase.execSQL(sql, new Object[] { String.valueOf(modifyValue) });
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/*
	 * 修改记录一个或多个字段 return boolean
	 */
	public boolean updateOneRecord(String tableName, ContentValues cv,
			String tableID, int idIndex) {
		try {
			// A null tableID gives no WHERE clause, so every row is updated; the result is true
			// only if at least one row changed.
			int returnValue = mDatabase.update(tableName, cv, 
					((tableID != null) ? tableID + "=" + idIndex : null), null);
			return (returnValue > 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/*
	 * 根据ID删除一行数据 return boolean
	 */
	public boolean deleteOneRecord(String tableName, String tableID, int idIndex) {
		try {
			// False both when no row has that id and when the delete throws.
			int returnValue = mDatabase.delete(tableName, tableID + "="
					+ idIndex, null);
			return (returnValue > 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/*
	 * 删除一行或多行数据 return boolean
	 */
	public boolean deleteRecord(String tableName, String whereClause,
			String[] whereArgs) {
		try {
			// A null whereClause deletes all rows of the table.
			int returnValue = mDatabase.delete(tableName, whereClause,
					whereArgs);
			return (returnValue > 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/*
	 * 删除数据库 return void
	 */
	public void DeleteDataBase(String dbName) {
		try {
			_mContext.deleteDatabase(dbName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 删除表 return void
	 */
	public void DeleteTable(String tableName) {
		try {
			// IF EXISTS makes dropping an absent table a no-op rather than an error.
			mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 删除表数据 return void
	 */
	public void clearTable(String tableName) {
		try {
			// Removes every row but keeps the table and its schema.
			mDatabase.execSQL("delete from " + tableName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void excute(String sql) {
		try {
			// Runs one statement; an error is printed and swallowed, so the caller cannot tell it
			// failed.
			mDatabase.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 查询 return Cursor
	 */

	public Cursor getAllRecord(String tableName, String[] selectedItem,
			String whereClause, String[] whereAgrs, String groupBy,
			String having, String orderby) {
		// Null on failure; on success the caller owns the cursor and must close it.
		Cursor mCursor = null;
		try {
			mCursor = mDatabase.query(tableName, selectedItem, whereClause,
					whereAgrs, groupBy, having, orderby);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return mCursor;
	}

	/**
	 * limit is the SQL LIMIT text, e.g. "10" for ten rows or "20,10" for ten rows after skipping
	 * twenty.
	 */
	public Cursor getAllRecordByLimit(String tableName, String[] selectedItem,
			String whereClause, String[] whereAgrs, String groupBy,
			String having, String orderby, String limit) {
		Cursor mCursor = null;
		try {
			mCursor = mDatabase.query(tableName, selectedItem, whereClause,
					whereAgrs, groupBy, having, orderby, limit);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return mCursor;
	}

	public Cursor RawQuery(String sql, String[] selectionArgs) {
		Cursor mCursor = null;
		try {
			// selectionArgs are bound in order to the ? marks in sql.
			mCursor = mDatabase.rawQuery(sql, selectionArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return mCursor;
	}

}
