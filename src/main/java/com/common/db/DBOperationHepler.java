/*
 * Static helpers over a shared DatabaseManager for the music tables: downloads, local files,
 * listen history, loved songs and search history. Most public methods get the manager from the
 * context and open it. They run a query or write through it, copy cursor rows into entities or
 * maps, and close the cursor before the finally block closes the database. List queries return
 * null rather than an empty list when nothing matches. Paged queries take a 1-based page index
 * that becomes an offset,count limit string. Download state is stored as the ordinal of
 * CommonEnum.DownloadState, and history tables are capped by deleting the row with the smallest id
 * before inserting.
 */
package com.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.evsavex.common.CommonEnum;
import com.evsavex.common.TempFileNameHanlder;
import com.common.FileHelper;
import com.entity.DownloadMusicEnity;
import com.entity.LocalMusicEntity;
import com.entity.MusicBasicEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every method here opens the database per call and closes it in the finally block, except that
 * getDataListFromTable leaves it open until its cursor is closed. Exceptions are
 * swallowed and become false, null or 0, so callers cannot tell a failure from an empty result.
 */
public class DBOperationHepler {

	/**
	 * 删除一条数据
	 * 
	 * @param context
	 * @param tablename
	 *            表名
	 * @param columId
	 *            字段名称
	 * @param id
	 *            字段的ID (ID 为INT)
	 * @return
	 */
	private static boolean deleteTableRecord(Context context,
			String tablename, String columId, int id) {
		// Matches one integer column, unlike deleteTableRecords, which takes a free where clause
		// with string arguments; the result of deleteOneRecord is returned as is, and any
		// exception becomes false.
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			return dbmManager.deleteOneRecord(tablename, columId, id);

		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}
	}

	/**
	 * 删除多条数据
	 * 
	 * @param context
	 * @param tablename
	 *            表名
	 * @param whereClause
	 *            条件关键字 like "a=? and b=?"
	 * @param whereArgs
	 *            条件关键字值
	 * @return
	 */
	private static boolean deleteTableRecords(Context context, String tablename,
			String whereClause, String[] whereArgs) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// Callers in this file pass a fixed table and either a single "column=?" clause or
			// null clause and args; where arguments are strings, so integer ids are turned into
			// text with + "" before they get here.
			return dbmManager.deleteRecord(tablename, whereClause, whereArgs);

		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}
	}

	/**
	 * 获取一个表中数据的总条数
	 * 
	 * @param context
	 * @param tablename
	 *            数据表
	 * @return 若为0 ，则有可能为错误
	 */
	private static int getTableRecordsCount(Context context, String tablename) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The table name is concatenated into the SQL text, so it must be a bare table name;
			// in this file it is only one of four literal names, passed by the count wrappers and
			// by addNewSearchHistory.
			Cursor cursor = dbmManager.RawQuery(
					"select count(*) from " + tablename, null);
			if (cursor != null) {
				// count(*) yields exactly one row, so moving to the first row and reading column 0
				// is enough; an empty table gives 0, the same value the error paths return.
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				cursor.close();
				return count;
			} else {
				return 0;
			}

		} catch (Exception e) {
			return 0;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}
	}

	// 添加数据到下载表
	public static boolean addDownloadToDataBase(Context context,
			DownloadMusicEnity musicEnity) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();

			// Duplicate check by musicid: a matching row makes the method return false without
			// touching that row, so adding the same music again does not reset its stored path or
			// state.
			Cursor cursor = dbmManager.RawQuery(
					"select count(*) from music_download where musicid=?",
					new String[] { musicEnity.getMusicId() + "" });
			cursor.moveToFirst();
			if (cursor.getInt(0) > 0) {
				cursor.close();
				return false;// 代表已下载入库
			}
			cursor.close();
			ContentValues cValues = new ContentValues();
			cValues.put("musicid", musicEnity.getMusicId());
			// The stored path is the save path the downloader writes to, fixed when the row is added.
			cValues.put("path", musicEnity.getSavePath());
			// State is saved as the enum ordinal, so reordering the constants of
			// CommonEnum.DownloadState would change the meaning of rows already stored; the list
			// queries below compare against downloaded.ordinal() the same way.
			cValues.put("state", musicEnity.getDownloadState().ordinal());
			return dbmManager.addOneRecord("music_download", cValues);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}
	}

	/**
	 * 更新音乐下载的状态
	 * 
	 * @param context
	 * @param musicId
	 *            音乐ID
	 * @param downState
	 *            状态种类Enum
	 * @return
	 */
	public static boolean updateMusicDownloadState(Context context, int musicId,
			int downState) {
		DatabaseManager dbmManager = null;

		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// downState is written as given, so callers must pass a CommonEnum.DownloadState
			// ordinal to stay consistent with addDownloadToDataBase and the state filters; the row
			// is chosen by the musicid column, not the table's id.
			return dbmManager.updateOneValue("music_download", "state",
					downState, "musicid", musicId);

		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}
	}

	/**
	 * 分装一个查询下载完成的接口
	 * 
	 * @param context
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static List<Map<String, Object>> getFinisheddownloadedList(
			Context context, int pageIndex, int pageSize) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The page index is 1-based: pageIndex 3 with pageSize 20 gives the limit string
			// "40,20", in SQLite's offset,count form, so the first 40 finished rows in
			// newest-first id order are skipped and up to 20 are taken.
			Cursor cursor = dbmManager.getAllRecordByLimit("music_download",
					new String[] { "musicid", "path" }, "state=?",
					new String[] { String
							.valueOf(CommonEnum.DownloadState.downloaded.ordinal()) },
					null, null, "id desc",
					((pageIndex - 1) * pageSize) + "," + pageSize);
			if (cursor != null && cursor.getCount() > 0) {
				List<Map<String, Object>> downloadFilesList = new LinkedList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> FinishedObject = new HashMap<String, Object>();
					FinishedObject.put("musicid", cursor.getInt(0));
					FinishedObject.put("path", cursor.getString(1));
					// Each map holds musicid, path and isexist; the file check runs per row at
					// read time, so a finished row whose file has since been removed is still
					// returned, flagged through isexist.
					FinishedObject.put("isexist",
							FileHelper.IsFileExist(cursor.getString(1)));
					downloadFilesList.add(FinishedObject);
				}
				cursor.close();
				return downloadFilesList;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 得到未下载完成的下载列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<Map<String, Object>> getUnFinishedDownloadList(
			Context context) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The filter is built by concatenating the downloaded ordinal into the clause, so any
			// state other than downloaded counts as unfinished; no limit is applied, so every such
			// row comes back, newest id first.
			Cursor cursor = dbmManager.getAllRecord("music_download",
					new String[] { "musicid", "path", "state" }, "state!="
							+ CommonEnum.DownloadState.downloaded.ordinal(), null, null,
					null, "id desc");

			if (cursor != null && cursor.getCount() > 0) {
				List<Map<String, Object>> unfinshedDownloadList = new LinkedList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> unFinishedObject = new HashMap<String, Object>();
					unFinishedObject.put("musicid", cursor.getInt(0));
					unFinishedObject.put("path", cursor.getString(1));
					// t_path is not stored in the table; it is derived from the music id through
					// TempFileNameHanlder each time this list is built.
					unFinishedObject.put("t_path",
							TempFileNameHanlder.getRandomTempName(cursor
									.getInt(0)));
					unFinishedObject.put("state", cursor.getInt(2));
					unfinshedDownloadList.add(unFinishedObject);
				}
				cursor.close();
				return unfinshedDownloadList;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null)
				dbmManager.closeDatabase();
		}

	}

	/**
	 * 添加本地音乐到数据库
	 * 
	 * @param context
	 * @param loaclMusicDetail
	 * @return
	 */
	public static boolean addLoaclMusicInfor(Context context,
			LocalMusicEntity loaclMusicDetail) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();

			// 需要判断本地是否有该数据
			Cursor cursor = dbmManager.getAllRecord("music_local",
					new String[] { "id" }, "path=?",
					new String[] { loaclMusicDetail.getMusicPath() }, null,
					null, null);
			// Local music is deduplicated by file path only; the same title at a different path is
			// added as a separate row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return false;
			}
			if (cursor != null)
				cursor.close();
			ContentValues cValues = new ContentValues();
			cValues.put("musictitle", loaclMusicDetail.getMusicName());
			cValues.put("artist", loaclMusicDetail.getArtist());
			cValues.put("duration", loaclMusicDetail.getMusicDuration());
			cValues.put("size", loaclMusicDetail.getMusicSize());
			cValues.put("path", loaclMusicDetail.getMusicPath());

			return dbmManager.addOneRecord("music_local", cValues);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 读取本地音乐
	 * 
	 * @param context
	 * @param pageSize
	 * @return
	 */
	public static List<LocalMusicEntity> getLocalMusicList(Context context,
			int pageIndex, int pageSize) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The projection order fixes the column indexes 0 to 5 read in the loop below, so
			// adding or reordering a column here means updating every getInt and getString index;
			// paging works as in the finished download list.
			Cursor cursor = dbmManager.getAllRecordByLimit("music_local",
					new String[] { "id", "musictitle", "artist", "duration",
							"size", "path" }, null, null, null, null,
					"id desc", ((pageIndex - 1) * pageSize) + "," + pageSize);
			if (cursor != null && cursor.getCount() > 0) {
				List<LocalMusicEntity> localMusicList = new LinkedList<LocalMusicEntity>();
				while (cursor.moveToNext()) {
					LocalMusicEntity loaclEntity = new LocalMusicEntity();
					loaclEntity.setId(cursor.getInt(0));
					loaclEntity.setMusicName(cursor.getString(1));
					loaclEntity.setArtist(cursor.getString(2));
					loaclEntity.setMusicDuration(cursor.getInt(3));
					loaclEntity.setMusicSize(cursor.getInt(4));
					loaclEntity.setMusicPath(cursor.getString(5));
					// The existence flag comes from the stored path at read time, so rows for
					// deleted files still appear in the list.
					loaclEntity.setFileExist(FileHelper.IsFileExist(cursor
							.getString(5)));
					localMusicList.add(loaclEntity);
				}
				cursor.close();
				return localMusicList;
			} else
				return null;

		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 从数据表中取出数据
	 * 
	 * @param context
	 * @param tableName
	 *            数据表名称
	 * @param selectedItems
	 *            选择的字段
	 * @param where
	 *            Charsequeue where="musicid=? and name=?"
	 * @param values
	 *            String数组
	 * @return 返回一个Cursor
	 */
	public static Cursor getDataListFromTable(Context context, String tableName,
			String[] selectedItems, String where, String[] values) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// selectedItems, where and values go straight to getAllRecord with no grouping, having
			// or ordering, so row order is whatever the query yields.
			Cursor cursor = dbmManager.getAllRecord(tableName, selectedItems,
					where, values, null, null, null);
			// The caller owns the returned cursor and must close it. The database stays open until
			// then, and closing the cursor closes it.
			if (cursor == null)
				return null;
			// Copied to a final local so the anonymous wrapper can still reach the manager after
			// this method returns.
			final DatabaseManager cursorManager = dbmManager;
			// Clearing dbmManager stops the finally block from closing the database that the
			// wrapped cursor still reads from.
			dbmManager = null;
			return new CursorWrapper(cursor) {
				@Override
				public void close() {
					// The isClosed guard turns a repeated close into a no-op, so closeDatabase
					// runs once per returned cursor.
					if (!isClosed()) {
						super.close();
						cursorManager.closeDatabase();
					}
				}
			};

		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 保存用户听的音乐记录，如果超过100，将删除以前的
	 * 
	 * @param context
	 * @param musicId
	 * @return
	 */
	public static boolean addListenRecordMusicInfor(Context context, int musicId) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();

			// A music id already in the history returns false and keeps its old row and position,
			// so replaying a song does not move it to the newest end.
			Cursor cursor = dbmManager.getAllRecord("music_listenhistory",
					new String[] { "musicid" }, "musicid=?",
					new String[] { musicId + "" }, null, null, null);
			if (cursor != null && cursor.getCount() >= 1) {
				cursor.close();
				return false;
			}
			if (cursor != null)
				cursor.close();
			cursor = dbmManager.RawQuery(
					"select count(*) from music_listenhistory", null);
			cursor.moveToFirst();
			// The cap is checked before the insert: with 100 rows holding ids 5 to 104, id 5 is
			// removed and the new row added, leaving 100. One row is removed per call, so a table
			// already above 100 keeps its size.
			if (cursor != null && cursor.getInt(0) >= 100) {
				cursor.close();
				cursor = dbmManager.RawQuery(
						"select min(id) from music_listenhistory", null);
				cursor.moveToFirst();
				String id = cursor.getString(0);
				cursor.close();
				// min(id) is read as a string because deleteRecord takes string where arguments.
				dbmManager.deleteRecord("music_listenhistory", "id=?",
						new String[] { id });
			} else
				cursor.close();

			ContentValues cValues = new ContentValues();
			cValues.put("musicid", musicId);
			// The new row carries only musicid; its id decides its place in the newest-first
			// listing.
			return dbmManager.addOneRecord("music_listenhistory", cValues);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 分页读取听过的音乐
	 * 
	 * @param context
	 * @param pageindex
	 * @param pageSize
	 * @return
	 */
	public static List<Map<String, Object>> getListenListory(Context context,
			int pageindex, int pageSize) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// Same 1-based paging as the other lists, newest id first; id is selected alongside
			// musicid, but only musicid is copied into each map.
			Cursor cursor = dbmManager.getAllRecordByLimit(
					"music_listenhistory", new String[] { "id", "musicid" },
					null, null, null, null, "id desc", ((pageindex - 1)
							* pageSize)
							+ "," + pageSize);
			if (cursor != null && cursor.getCount() > 0) {
				List<Map<String, Object>> historyMusickList = new LinkedList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> tempObj = new HashMap<String, Object>();
					tempObj.put("musicid", cursor.getInt(1));
					historyMusickList.add(tempObj);
				}
				cursor.close();
				return historyMusickList;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 判断这个音乐是否在喜欢表里面
	 * 
	 * @param context
	 * @param musicId
	 * @return
	 */
	public static boolean checkMusicIsLoved(Context context, int uid,
			int musicId) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();

			// Loved state is per user: a music id counts as loved only when a row pairs it with
			// this uid.
			Cursor cursor = dbmManager.RawQuery(
					"select count(*) from music_love where userid=? and musicid=?",
					new String[] { uid + "", musicId + "" });
			cursor.moveToFirst();
			// Any positive count returns true; a zero count falls through to the code below, where
			// each path returns false.
			if (cursor.getInt(0) > 0) {
				cursor.close();
				return true;
			}
			if (cursor != null && cursor.getCount() > 0) {
				List<MusicBasicEntity> musicList = new LinkedList<MusicBasicEntity>();
				while (cursor.moveToNext()) {
					MusicBasicEntity entity = new MusicBasicEntity();
					entity.setId(cursor.getInt(1));
					entity.setSongName(cursor.getString(2));
					entity.setMusicUrl(cursor.getString(3));
					entity.setNickName(cursor.getString(4));
					entity.setOwnerId(cursor.getInt(5));
					entity.setDomainId(cursor.getInt(6));
					musicList.add(entity);
				}
				cursor.close();
				return false;
			} else
				return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 获取用户喜爱的音乐列表
	 * 
	 * @param context
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static List<MusicBasicEntity> getUserLoveMusicList(Context context,
			int uid, int pageindex, int pageSize) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// Rows are filtered by uid and paged in newest-first id order with the same
			// offset,count limit as the other lists.
			Cursor cursor = dbmManager.getAllRecordByLimit("music_love",
					new String[] { "id", "musicid", "musicname", "musicurl",
							"nickname", "ownerid", "domainid" }, "userid=?",
					new String[] { uid + "" }, null, null, "id desc", ((pageindex - 1) * pageSize)
							+ "," + pageSize);
			if (cursor != null && cursor.getCount() > 0) {
				List<MusicBasicEntity> musicList = new LinkedList<MusicBasicEntity>();
				while (cursor.moveToNext()) {
					MusicBasicEntity entity = new MusicBasicEntity();
					// setId receives the musicid column at index 1; the love row's own id at index
					// 0 is selected but not copied.
					entity.setId(cursor.getInt(1));
					entity.setSongName(cursor.getString(2));
					entity.setMusicUrl(cursor.getString(3));
					entity.setNickName(cursor.getString(4));
					entity.setOwnerId(cursor.getInt(5));
					entity.setDomainId(cursor.getInt(6));
					musicList.add(entity);
				}
				cursor.close();
				return musicList;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 获取用户的搜索历史
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getUserSearchHistoryList(Context context) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// A null limit returns every stored search word, newest id first.
			Cursor cursor = dbmManager.getAllRecordByLimit("music_search",
					new String[] { "searchword" }, null, null, null, null,
					"id desc", null);
			if (cursor != null && cursor.getCount() > 0) {
				List<String> searchList = new LinkedList<String>();
				while (cursor.moveToNext()) {
					searchList.add(cursor.getString(0));
				}
				cursor.close();
				return searchList;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 添加新的搜索历史记录
	 * 
	 * @param context
	 * @param searchTitle
	 */
	public static void addNewSearchHistory(Context context,
			String searchTitle) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The count comes from getTableRecordsCount, which opens and closes the manager on its
			// own while this method holds it open; at 10 or more rows the smallest id is deleted
			// before the new word goes in.
			if (getTableRecordsCount(context, "music_search") >= 10) {
				Cursor cursor = dbmManager.RawQuery(
						"select min(id) from music_search", null);
				cursor.moveToNext();
				dbmManager.deleteRecord("music_search", "id=?",
						new String[] { cursor.getString(0) });
				cursor.close();
			}
			// Deleting any row with the same word before inserting gives a repeated search a new,
			// highest id, so it moves to the top of getUserSearchHistoryList instead of appearing
			// twice.
			dbmManager.deleteRecord("music_search", "searchword=?",
					new String[] { searchTitle });
			ContentValues cValues = new ContentValues();
			cValues.put("searchword", searchTitle);
			// The insert result is dropped and any exception is swallowed, since the method
			// returns nothing.
			dbmManager.addOneRecord("music_search", cValues);
		} catch (Exception e) {

		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 清空搜索历史记录
	 * 
	 * @return 是否成功
	 */
	public static boolean clearSearchHistory(Context context) {
		DatabaseManager dbmManager = null;
		try {
			dbmManager = DatabaseManager.initializeInstance(context);
			dbmManager.openDatabase();
			// The row with the smallest id is deleted first, then the unfiltered deleteRecord
			// below runs; only the second call's result is returned.
			Cursor cursor = dbmManager.RawQuery(
					"select min(id) from music_search", null);
			cursor.moveToNext();
			dbmManager.deleteRecord("music_search", "id=?",
					new String[] { cursor.getString(0) });
			cursor.close();
			return dbmManager.deleteRecord("music_search", null, null);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbmManager != null) {
				dbmManager.closeDatabase();
			}
		}
	}

	/**
	 * 得到本地音乐的总数
	 * 
	 * @param context
	 * @return 若为0,则有可能为错误
	 */
	public static int getLocalMusicCounts(Context context) {
		return getTableRecordsCount(context, "music_local");
	}

	/**
	 * 得到下载音乐的总数
	 * 
	 * @param context
	 * @return 若为0,则有可能为错误
	 */
	public static int getDownloadMusicCounts(Context context) {
		return getTableRecordsCount(context, "music_download");
	}

	/**
	 * 得到最近听的音乐总数
	 * 
	 * @param context
	 * @return 若为0,则有可能为错误
	 */
	public static int getListenHistoryCounts(Context context) {
		return getTableRecordsCount(context, "music_listenhistory");
	}

	/**
	 * 删除音乐下载表的一个记录
	 * 
	 * @param content
	 * @param musicid
	 * @return
	 */
	public static boolean deleteDownloadRecord(Context content, int musicid) {
		// Deletes by musicid, not by the table's id column, matching how addDownloadToDataBase
		// checks for duplicates.
		return deleteTableRecords(content, "music_download", "musicid=?",
				new String[] { musicid + "" });
	}

	/**
	 * 删除本地音乐表的一条记录
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean deleteLocalMusicRecord(Context context, int id) {
		// Unlike the download and history deletes, this one matches the table's own id, the value
		// getLocalMusicList sets on each LocalMusicEntity.
		return deleteTableRecords(context, "music_local", "id=?",
				new String[] { id + "" });
	}

	/**
	 * 删除最近听记录表的一条记录
	 * 
	 * @param context
	 * @param musicid
	 * @return
	 */
	public static boolean deleteListenHirtoryRecord(Context context, int musicid) {
		// Matches by musicid, the only value getListenListory puts in each map.
		return deleteTableRecords(context, "music_listenhistory",
				"musicid=?", new String[] { musicid + "" });
	}

	/**
	 * 清空最近听记录表
	 * 
	 * @param context
	 * @return
	 */
	public static boolean clearListenHirtoryRecord(Context context) {
		// No where clause or args are given, so deleteRecord receives no row filter.
		return deleteTableRecords(context, "music_listenhistory",
				null, null);
	}

}
