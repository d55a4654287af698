package com.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DbUpdaterHelper {
     
    private SQLiteDatabase dbDatabase;
    
    public DbUpdaterHelper(SQLiteDatabase db)
    {
           this.dbDatabase=db;
    }
    
    /**
     * 将数据库更新到指定的版本
     * @param currentVersion
     * @param newVersion
     */
    public void UpdateDbToNewVeision(int currentVersion, int newVersion)
    {
           // Both ends are inclusive, so version step 3 runs whenever 3 lies in the range, even
           // when currentVersion is already 3.
           for (int i = currentVersion; i <= newVersion; i++) {
                 switch (i) {
                 case 3:
					UpdateToVesion_3();
					break;

                 default:
                        break;
                 }
           }
           
    }
    
    private void UpdateToVesion_3() {
    	Log.e("UpdateToVesion_3", "called");
    	// Each table is rebuilt and the listed columns are copied by position into the new layout.
    	UpdateTableStructure("music_listenhistory",
    			"CREATE TABLE IF NOT EXISTS music_listenhistory( "
					+ "id integer  primary key autoincrement," 
					+ "musicid integer UNIQUE,"
					+ "listentime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))",
				"id,musicid,listentime");
    	UpdateTableStructure("music_love",
    			"CREATE TABLE IF NOT EXISTS music_love("
					+ "id integer  primary key autoincrement," 
					+ "musicid integer UNIQUE,"
					+ "lovetime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))",
		     	"id,musicid,lovetime");
    	UpdateTableStructure("music_download",
    			"CREATE TABLE IF NOT EXISTS music_download( "
			  + "id integer  primary key autoincrement," 
			  + "musicid integer UNIQUE,"
			  + "path varchar," 
			  + "state int," 
			  + "downloadtime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))",
			  "id,musicid,path,state,downloadtime");
    	//搜索历史
    	try{
    		// The search history table is new in version 3, so there is nothing to copy. It is
    		// created only if absent.
    		String sql = "CREATE TABLE IF NOT EXISTS music_search("
    				+ "id integer  primary key autoincrement,"
    				+ "searchword varchar,"
    				+ "searchtime datetime NOT NULL DEFAULT (datetime(current_timestamp,'localtime')))";
    		dbDatabase.execSQL(sql);
    	}catch(Exception e){
    		Log.e("UpdateToVesion_3", e.getMessage());
    	}
	}


	/**
	 * A missing table is first made in the new layout, so there is always one to rename. The rename
	 * frees the name, so CREATE TABLE IF NOT EXISTS then makes the new table. The column list must
	 * match the new table's column order. The first failing step logs and skips the rest. This
	 * method returns true in every case.
	 */
	private boolean UpdateTableStructure(String tbName, String updateSql,
                 String selectedColums) {
           try {
                 String tempTableName = "temp_" + tbName;
                 dbDatabase.execSQL(updateSql);
                 dbDatabase.execSQL("alter table " + tbName + " rename to  "
                            + tempTableName);
                 dbDatabase.execSQL(updateSql);
                 if (selectedColums != null)
                      dbDatabase.execSQL("insert into " + tbName + " select "
                                 + selectedColums + " from " + tempTableName);
                 dbDatabase.execSQL("drop table " + tempTableName);
           } catch (Exception e) {
        	   Log.e("UpdateTableStructure", e.getMessage());
                 return true;
           }
           return true;
    }
 
}
