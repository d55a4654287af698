/*
 * Logs into a seeded account and stores three songs in its directory by direct posts. It then
 * opens the stored songs page from the user center, plays one song and removes two, and opens my
 * songs to play one. Playback is checked through the mini player's title. Removal is checked both
 * on the list and through a later post that lists what is left.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.musicplayer.fragments.UserCenterMusicListFragment;
import com.evsavex.musicplayer.fragments.UserStoredMusicListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 14: from the user center, the stored songs (play one, remove two) and my songs (play one). */
@RunWith(RobolectricTestRunner.class)
public class StoredJobTest {

	@Test
	public void stored() throws Exception {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "erina", "erina123");
		// stored before, as with the player's store dialog (a song already in the directory is refused)
		Matcher dir = Pattern.compile("\"id\":(\\d+)").matcher(JobSteps.post("m=ag"));
		assertTrue(dir.find());
		// The answers are not checked, so a rerun in which the songs are already stored still goes
		// on.
		JobSteps.post("m=ah&sid=2&did=" + dir.group(1));
		JobSteps.post("m=ah&sid=3&did=" + dir.group(1));
		JobSteps.post("m=ah&sid=7&did=" + dir.group(1));

		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		a.findViewById(R.id.tv_mystore).performClick();
		AppHost.settle();
		View page = JobSteps.fragment(a, UserStoredMusicListFragment.class).getView();
		ListView list = (ListView) page.findViewById(R.id.lv_musiclist);
		// Waits for both songs by name rather than by count, since the list can hold other songs
		// too.
		assertTrue(AppHost.waitFor(() -> JobSteps.rowOf(list, "夜雨") >= 0 && JobSteps.rowOf(list, "海风") >= 0));
		// The count before removal; the wait below expects exactly 2 fewer.
		int stored = JobSteps.count(list);
		list.performItemClick(null, JobSteps.rowOf(list, "夜雨"), 0);
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		assertTrue(AppHost.waitFor(() -> "夜雨".contentEquals(title.getText())));
		// two removed before either answer is back: each answer takes its own song off the list
		int sea = JobSteps.rowOf(list, "海风");
		int street = JobSteps.rowOf(list, "旧街");
		// Both row views are taken before either tap, so each tap goes to the row it was found
		// for.
		View upper = JobSteps.row(list, Math.min(sea, street));
		View lower = JobSteps.row(list, Math.max(sea, street));
		upper.findViewById(R.id.musiclist_delete).performClick();
		lower.findViewById(R.id.musiclist_delete).performClick();
		// The count drops by 2 only when each answer takes its own song off the list.
		assertTrue(AppHost.waitFor(() -> JobSteps.count(list) == stored - 2));
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, JobSteps.rowOf(list, "海风"));
		assertEquals(-1, JobSteps.rowOf(list, "旧街"));
		// The server's list for uid 1005, page 1 with size 100, must no longer hold the two
		// removed songs and must still hold the one played.
		String left = JobSteps.post("m=j&uid=1005&pi=1&size=100");
		assertFalse(left.contains("海风"));
		assertFalse(left.contains("旧街"));
		assertTrue(left.contains("夜雨"));

		a.findViewById(R.id.tv_mymusic).performClick();
		AppHost.settle();
		ListView mine = (ListView) JobSteps.fragment(a, UserCenterMusicListFragment.class).getView().findViewById(R.id.lv_musiclist);
		// The account's own songs number 5; row 4, the last one, is the one played.
		assertTrue(AppHost.waitFor(() -> JobSteps.count(mine) == 5));
		assertEquals("远方", ((TextView) JobSteps.row(mine, 0).findViewById(R.id.tv_music_title)).getText().toString());
		mine.performItemClick(null, 4, 0);
		assertTrue(AppHost.waitFor(() -> "回声".contentEquals(title.getText())));
	}
}
