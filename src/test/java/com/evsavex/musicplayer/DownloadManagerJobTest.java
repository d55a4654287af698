/*
 * Runs one long download-manager scenario. ids keeps each downloaded song's id by download order
 * so that state can read its music_download record. While the test holds the FileHelper class
 * lock, the running downloads cannot complete, which freezes the downloading tab with two held
 * rows and two waiting ones while taps change their states. After the lock is released, the
 * downloaded tab is checked for reloads, a greyed missing file, removal, play all, playing one
 * song and deletion.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.FileHelper;
import com.common.db.DatabaseManager;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.DownloadMusicEnity;
import com.evsavex.common.CommonEnum.DownloadState;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.DownloadedListFragment;
import com.evsavex.musicplayer.fragments.DownloadingListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: the download manager. Two songs downloaded from the top bar finish and leave the
 * downloading tab. Four more: two run (held at the move of their files) and two wait (two run at
 * most). Downloading: pause and resume by tap, delete, start all, pause all (the finished entries
 * leave and the waiting one pauses), start all again (it finishes). Downloaded: a file removed
 * from the card shows greyed and is offered for removal; play, play all, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerJobTest {

	/**
	 * Song ids in download order, filled by download and read by state.
	 */
	private final int[] ids = new int[6];

	@Test
	public void manage() {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "erina", "erina123");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			download(a, names, i);
		}
		// Both first downloads must be complete before a file is removed, so the removed file's
		// record stays finished.
		assertTrue(AppHost.waitFor(() -> file(names.get(0)).length() == 8044 && file(names.get(1)).length() == 8044));
		// The second song keeps its finished record with no file behind it.
		assertTrue(file(names.get(1)).delete());

		a.findViewById(R.id.manage_downloadmusic).performClick();
		AppHost.settle();
		View done = JobSteps.fragment(a, DownloadedListFragment.class).getView();
		ListView doneList = (ListView) done.findViewById(R.id.lv_downloadmusic_musiclist);
		// a page of two lets the list's end ask page 2, which has no rows: the footer says so
		((ListViewWithLoadingFooter) doneList).setPageSize(2);
		assertTrue(AppHost.waitFor(() -> JobSteps.count(doneList) == 2));
		AbsListView.OnScrollListener scroll = shadowOf(doneList).getOnScrollListener();
		// A visible count equal to the total puts the last row on screen, and the idle state then
		// asks for page 2.
		scroll.onScroll(doneList, 0, doneList.getAdapter().getCount(), doneList.getAdapter().getCount());
		scroll.onScrollStateChanged(doneList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView tip = (TextView) doneList.findViewById(R.id.tv_common_load_more);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(tip.getText().toString())));

		// downloading: the two finished ones have left; two more run, held while the test holds the file move (the clock stands, so no row polls), two wait
		a.findViewById(R.id.download_nav_downloading).performClick();
		View doing = JobSteps.fragment(a, DownloadingListFragment.class).getView();
		ListView doingList = (ListView) doing.findViewById(R.id.lv_downloadmusic_musiclist);
		assertTrue(AppHost.waitFor(() -> doingList.getAdapter() != null));
		// Both finished downloads have left the downloading tab before the next four start.
		assertEquals(0, JobSteps.count(doingList));
		View all = doing.findViewById(R.id.downActionContainer);
		TextView allText = (TextView) doing.findViewById(R.id.tv_download_action_all);
		// Holding this lock keeps the two running downloads from finishing, so the rows stay in
		// place for every check inside the block.
		synchronized (FileHelper.class) {
			for (int i = 2; i < 6; i++) {
				download(a, names, i);
			}
			assertEquals(4, JobSteps.count(doingList));
			// held needs a known size that has been fully read; rows 0 and 1 are the two that run.
			assertTrue(AppHost.waitFor(() -> held(doingList, 0) && held(doingList, 1)));
			// Row 3 is the fourth of these downloads, the song at index 5, which is why state
			// reads index 5.
			assertEquals("等待下载", tip(doingList, 3));
			JobSteps.row(doingList, 3).performClick();
			assertEquals("已暂停", tip(doingList, 3));
			assertEquals(DownloadState.pause, state(a, 5));
			JobSteps.row(doingList, 3).performClick();
			assertEquals("等待下载", tip(doingList, 3));
			// Deleting the waiting row removes its record, so state then returns null.
			JobSteps.row(doingList, 3).findViewById(R.id.bt_download_delete).performClick();
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(3, JobSteps.count(doingList));
			assertNull(state(a, 5));

			// The first tap starts all: the remaining waiting row, now row 2, still waits because
			// two downloads already run, and the button switches to pause all.
			all.performClick();
			assertEquals("全部暂停", allText.getText().toString());
			assertEquals("等待下载", tip(doingList, 2));
			// The second tap pauses all and leaves one row, the song at index 4, now paused.
			all.performClick();
			assertEquals("全部开始", allText.getText().toString());
			assertEquals(1, JobSteps.count(doingList));
			assertEquals("已暂停", tip(doingList, 0));
			assertEquals(DownloadState.pause, state(a, 4));
			// a second on, a row drawn many times while downloading polls once: one poll finds the held song done
			AppHost.settle();
			// Exactly one log entry under that tag means a single poll, however often the row was
			// drawn.
			assertEquals(1, ShadowLog.getLogsForTag("DOWNLOAING").size());
		}
		// the held two land; started again, the paused one lands too
		assertTrue(AppHost.waitFor(() -> JobSteps.count(doneList) == 4));
		all.performClick();
		assertTrue(AppHost.waitFor(() -> file(names.get(4)).length() == 8044));

		// downloaded, reloaded when the fifth one is done: newest first, the removed file greyed
		assertTrue(AppHost.waitFor(() -> JobSteps.count(doneList) == 5));
		TextView title = (TextView) JobSteps.row(doneList, 3).findViewById(R.id.tv_music_title);
		assertEquals(names.get(1), title.getText().toString());
		assertEquals(a.getResources().getColor(R.color.disable), title.getCurrentTextColor());
		// Tapping the greyed row opens a dialog instead of playing the song.
		doneList.performItemClick(null, 3, 3);
		TextView content = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_common_dialog_content);
		assertEquals("文件不存在", content.getText().toString());
		// Confirming removes the record, leaving four rows and no state for song 1.
		JobSteps.confirm();
		assertEquals(4, JobSteps.count(doneList));
		assertNull(state(a, 1));

		// Play all adds all four remaining songs.
		done.findViewById(R.id.downActionContainer).performClick();
		assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());
		assertEquals(4, PlayListUtils.getPlayList().size());
		// After the removal, row 3 holds names[0]. Tapping it replaces the play list with that one
		// song, whose url is its local file path.
		doneList.performItemClick(null, 3, 3);
		assertEquals(1, PlayListUtils.getPlayList().size());
		assertEquals(file(names.get(0)).getPath(), PlayListUtils.getCurrentPlayingMusicInfor().getMusicUrl());
		// Deleting the song that is playing empties the play list and removes both its file and
		// its record.
		JobSteps.row(doneList, 3).findViewById(R.id.bt_localmusic_delete).performClick();
		JobSteps.confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PlayListUtils.getPlayList().size());
		assertFalse(file(names.get(0)).exists());
		assertEquals(3, JobSteps.count(doneList));
		assertNull(state(a, 0));
	}

	/**
	 * Plays home song i (the four recent-hot ones, then the user-recommended ones after the first,
	 * which is a recent-hot one too) and downloads it from the top bar.
	 */
	private void download(MainActivity a, List<String> names, int i) {
		// Example: i=4 taps user-recommended row 1 and i=5 taps row 2, so that section's row 0 is
		// never used.
		names.add(i < 4 ? JobSteps.playHome(a, i) : JobSteps.playHome(a, R.id.lv_musiclist_userrecomand, i - 3));
		// The id is taken from the playing song, which is the one the top bar button downloads.
		ids[i] = PlayListUtils.getCurrentPlayingMusicInfor().getId();
		a.findViewById(R.id.img_fast_down).performClick();
		assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
	}

	private static File file(String name) {
		return new File(FileHelper.PUBLIC_APP_MUSIC_DIR + name + ".mp3");
	}

	/** True when row i's song is all in and only its file's move is left. */
	private static boolean held(ListView list, int i) {
		DownloadMusicEnity song = (DownloadMusicEnity) list.getAdapter().getItem(i);
		// A size of 0 means the size is not known yet, so such a row never counts as held.
		return song.getMusicSize() > 0 && song.getDownloadedLength() == song.getMusicSize();
	}

	private static String tip(ListView list, int i) {
		return ((TextView) JobSteps.row(list, i).findViewById(R.id.downloadmusic_actiontip)).getText().toString();
	}

	/** The stored download state of the song downloaded i-th, null when it has no record. */
	private DownloadState state(MainActivity a, int i) {
		// Opens and closes the shared database around a single query.
		DatabaseManager db = DatabaseManager.initializeInstance(a);
		db.openDatabase();
		Cursor c = db.RawQuery("select state from music_download where musicid=?", new String[] { ids[i] + "" });
		// The stored integer is used as the enum's ordinal; no row means no record.
		DownloadState state = c.moveToFirst() ? DownloadState.values()[c.getInt(0)] : null;
		c.close();
		db.closeDatabase();
		return state;
	}
}
