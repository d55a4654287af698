/*
 * Downloads songs two ways and checks that each one lands. Three home songs are downloaded in turn
 * from the top bar, then a searched song whose name holds a slash is downloaded from the player.
 * landed waits for the file's full length, a finished database record carrying its path, and the
 * completion notification's ticker. A fourth tap on the same playing song must report it as
 * already downloaded.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.FileHelper;
import com.common.db.DBOperationHepler;
import com.evsavex.musicplayer.fragments.PlayerFragment;
import com.evsavex.musicplayer.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Job 9: download the playing song from the top bar (three in a row), and one whose name holds '/' from the player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

	@Test
	public void download() {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "erina", "erina123");
		// three in a row: each finished one hands its place on, so the third runs too
		for (int i = 0; i < 3; i++) {
			String name = JobSteps.playHome(a, i);
			a.findViewById(R.id.img_fast_down).performClick();
			assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
			// The file is the song name plus .mp3 in the public music folder.
			landed(a, name, new File(FileHelper.PUBLIC_APP_MUSIC_DIR + name + ".mp3"));
		}
		// The third song is still playing, so this tap repeats a download that has already
		// finished.
		a.findViewById(R.id.img_fast_down).performClick();
		assertEquals("已经下载过了哦", ShadowToast.getTextOfLatestToast());

		// the player's download of "朝/暮", found by search: the file is named 朝_暮.mp3 and the record says so
		a.findViewById(R.id.img_search).performClick();
		AppHost.settle();
		View search = JobSteps.fragment(a, SearchFragment.class).getView();
		((EditText) search.findViewById(R.id.ed_search_txt)).setText("朝/暮");
		search.findViewById(R.id.img_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_musiclist);
		assertTrue(AppHost.waitFor(() -> JobSteps.count(results) > 0));
		// Clicks position 0, the first search result, with no view passed.
		results.performItemClick(null, 0, 0);
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		assertTrue(AppHost.waitFor(() -> "朝/暮".contentEquals(title.getText())));
		a.findViewById(R.id.mini_player_container).performClick();
		AppHost.settle();
		JobSteps.fragment(a, PlayerFragment.class).getView().findViewById(R.id.downloadLayout).performClick();
		assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
		// The slash becomes an underscore in the file name, while the notification still uses the
		// song's own name.
		landed(a, "朝/暮", new File(FileHelper.PUBLIC_APP_MUSIC_DIR + "朝_暮.mp3"));
	}

	/** The file is whole where the record says, the record is done, and the done notification shows. */
	private static void landed(MainActivity a, String name, File file) {
		// Every wait polls until its condition holds; the file must reach the full 8044 bytes, not
		// merely exist.
		assertTrue(AppHost.waitFor(() -> file.length() == 8044));
		// the page is null until the first record is done
		assertTrue(AppHost.waitFor(() -> {
			// Reads page 1 of up to 50 finished records and looks for one whose path column equals
			// this file's path.
			List<Map<String, Object>> done = DBOperationHepler.getFinisheddownloadedList(a, 1, 50);
			return done != null && done.stream().anyMatch(row -> file.getPath().equals(row.get("path")));
		}));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.waitFor(() -> {
			// Only notification id 0 is read, and its ticker must name this song, so each finished
			// download is checked under that id.
			Notification n = shadowOf(nm).getNotification(0);
			return n != null && ("下载完成:" + name).contentEquals(n.tickerText);
		}));
	}
}
