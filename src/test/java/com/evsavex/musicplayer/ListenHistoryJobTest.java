/*
 * Plays three home songs as a logged-in user and checks that the history page lists them newest
 * first. It then plays all, deletes the middle row and clears the list, comparing the list with
 * the database count each time. The second test rolls the database back to its version 2 shape
 * before the start, and the played song must still be listed.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.db.DBOperationHepler;
import com.common.db.DatabaseManager;
import com.evsavex.common.AppDBConfig;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.ListenHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the songs played are listed newest first; play all, delete one, clear. */
@RunWith(RobolectricTestRunner.class)
public class ListenHistoryJobTest {

	@Test
	public void history() {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "erina", "erina123");
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = JobSteps.playHome(a, i);
		}
		a.findViewById(R.id.manage_recentplaymusic).performClick();
		AppHost.settle();
		View page = JobSteps.fragment(a, ListenHistoryFragment.class).getView();
		ListView list = (ListView) page.findViewById(R.id.lv_musiclist);
		assertTrue(AppHost.waitFor(() -> JobSteps.count(list) == 3));
		for (int i = 0; i < 3; i++) {
			// Row i holds names[2 - i], so row 0 is the song played last.
			assertEquals(names[2 - i], ((TextView) JobSteps.row(list, i).findViewById(R.id.tv_music_title)).getText().toString());
		}

		page.findViewById(R.id.playallContainer).performClick();
		assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());
		assertEquals(3, PlayListUtils.getPlayList().size());
		// Play all starts with the first row, the newest song.
		assertEquals(names[2], PlayListUtils.getCurrentPlayingMusicInfor().getSongName());

		// Deleting row 1, which holds names[1], moves names[0] up to row 1.
		JobSteps.row(list, 1).findViewById(R.id.bt_listenhistory_delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, JobSteps.count(list));
		assertEquals(names[0], ((TextView) JobSteps.row(list, 1).findViewById(R.id.tv_music_title)).getText().toString());
		// The stored count matches the two rows the list shows.
		assertEquals(2, DBOperationHepler.getListenHistoryCounts(a));

		page.findViewById(R.id.bt_clear_listenhistory).performClick();
		// Clearing asks for confirmation first, then the list and the table empty together.
		JobSteps.confirm();
		assertEquals(0, JobSteps.count(list));
		assertEquals(0, DBOperationHepler.getListenHistoryCounts(a));
	}

	/** After an update from version 2, whose database had no history table yet, the song played is listed. */
	@Test
	public void historyAfterUpdateFromVersion2() {
		// the database as version 2 left it
		DatabaseManager db = DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
		db.openDatabase();
		// Dropping the history table and setting user_version to 2 makes the next open see a
		// version 2 database.
		db.DeleteTable(AppDBConfig.TABLE_LISTEN_HISTORY);
		db.excute("PRAGMA user_version = 2");
		db.closeDatabase();
		MainActivity a = AppHost.start();
		// One song played after the start must reach the history table.
		String name = JobSteps.playHome(a, 0);
		a.findViewById(R.id.manage_recentplaymusic).performClick();
		AppHost.settle();
		ListView list = (ListView) JobSteps.fragment(a, ListenHistoryFragment.class).getView().findViewById(R.id.lv_musiclist);
		assertTrue(AppHost.waitFor(() -> JobSteps.count(list) == 1));
		assertEquals(name, ((TextView) JobSteps.row(list, 0).findViewById(R.id.tv_music_title)).getText().toString());
	}
}
