/*
 * Drives the local music page under Robolectric against a fake media store whose query returns two
 * rows, only the first backed by a real file the test writes on emulated external storage. The
 * test scans twice: the first scan must add just the existing song, and the second must add
 * nothing. It then plays the row and deletes it, checking the list, the play list, the file on the
 * card and the database count. The static song field links the test and the provider, so it is set
 * before the provider is registered and queried.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.db.DBOperationHepler;
import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.LocalMusicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 11: local music. A scan adds the device's songs (a missing file is left out, a known one not added twice); list, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicJobTest {
	/**
	 * Read by Media.query for its path and length, so it must be set before any query runs or
	 * query fails with a NullPointerException.
	 */
	static File song;

	/** The device's media store: one song on the card, one whose file is gone. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asks for, but each row below gives six
			// values by position, so the caller's projection must have six columns in a matching
			// order.
			MatrixCursor c = new MatrixCursor(columns);
			// Points at the file the test writes, with its real length of 4096 bytes.
			c.addRow(new Object[] { 7, song.getPath(), song.length(), "山间", 200000, "阿山" });
			// Names a file beside the real one that is never created, so a scan that checks the
			// file leaves it out; the later count of one depends on that.
			c.addRow(new Object[] { 8, song.getParent() + "/gone.mp3", 1000, "不在", 200000, "阿山" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void localMusic() throws Exception {
		MainActivity a = AppHost.start();
		song = new File(Environment.getExternalStorageDirectory(), "Music/mountain.mp3");
		song.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[4096]);
		}
		// Registers the provider under the media store authority so the app's media queries reach
		// Media; it comes after the file is written because query reads song.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

		a.findViewById(R.id.manage_localmusic).performClick();
		AppHost.settle();
		View page = JobSteps.fragment(a, LocalMusicFragment.class).getView();
		TextView count = (TextView) page.findViewById(R.id.tv_local_music_count);
		ListView list = (ListView) page.findViewById(R.id.lv_localmusic_musiclist);
		// Before any scan the page shows a count of zero.
		assertTrue(AppHost.waitFor(() -> "(0首)".contentEquals(count.getText())));
		page.findViewById(R.id.refresh_localmusic).performClick();
		// The first scan adds only the row whose file exists: one list row and a count of one.
		assertTrue(AppHost.waitFor(() -> JobSteps.count(list) == 1 && "(1首)".contentEquals(count.getText())));
		assertEquals("扫描结束.新增1首本地歌曲", dialogText());
		View row = JobSteps.row(list, 0);
		assertEquals("山间", ((TextView) row.findViewById(R.id.tv_music_title)).getText().toString());
		assertEquals("阿山", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		// A second scan sees the same song already stored, so the dialog reports zero added and
		// the database still holds exactly one.
		page.findViewById(R.id.refresh_localmusic).performClick();
		assertTrue(AppHost.waitFor(() -> "扫描结束.新增0首本地歌曲".equals(dialogText())));
		assertEquals(1, DBOperationHepler.getLocalMusicCounts(a));

		// Tapping the row plays it from its file path on the card.
		list.performItemClick(null, 0, 0);
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		assertTrue(AppHost.waitFor(() -> "山间".contentEquals(title.getText())));
		assertEquals(song.getPath(), PlayListUtils.getCurrentPlayingMusicInfor().getMusicUrl());

		// Confirming the delete must remove the song from the play list, the page, the card and
		// the database.
		JobSteps.row(list, 0).findViewById(R.id.bt_localmusic_delete).performClick();
		JobSteps.confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PlayListUtils.getPlayList().size());
		assertEquals(0, JobSteps.count(list));
		assertFalse(song.exists());
		assertEquals(0, DBOperationHepler.getLocalMusicCounts(a));
	}

	/**
	 * Reads the message of the latest dialog; it fails if no dialog has been shown.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_common_dialog_content)).getText().toString();
	}
}
