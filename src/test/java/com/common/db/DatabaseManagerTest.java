/*
 * Checks that opening the database on a fresh install creates exactly the tables listed in
 * AppDBConfig.TABLE_ARRAY, no more and no fewer.
 */
package com.common.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evsavex.common.AppDBConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void freshInstallCreatesEveryTable() {
		DatabaseManager manager = DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
		manager.openDatabase();
		Cursor cursor = manager.RawQuery(
				"select name from sqlite_master where type='table' and name like 'music_%'", null);
		TreeSet<String> tables = new TreeSet<String>();
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		manager.closeDatabase();
		// TreeSets make the comparison ignore order.
		assertEquals(new TreeSet<String>(Arrays.asList(AppDBConfig.TABLE_ARRAY)), tables);
	}
}
