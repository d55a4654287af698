/*
 * Checks the loved-songs page against the server: three songs are marked loved by direct posts,
 * the page is opened, one row is played and then all rows are added to the play list. Two rows are
 * then unloved back to back, and both the list and a fresh server query must lack them while still
 * holding the rest.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.common.PlayListUtils;
import com.evsavex.musicplayer.fragments.UserLoveMusicListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the loved songs from the server; play one, play all, unlove two. */
@RunWith(RobolectricTestRunner.class)
public class LovedJobTest {

	@Test
	public void loved() throws Exception {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "erina", "erina123");
		// loved before, as with the player's like (a second like is refused and changes nothing)
		JobSteps.post("m=l&uid=1005&mid=21");
		// Three posts, one per song id, all for the same user id.
		JobSteps.post("m=l&uid=1005&mid=22");
		JobSteps.post("m=l&uid=1005&mid=23");

		a.findViewById(R.id.loved_musiclist).performClick();
		AppHost.settle();
		View page = JobSteps.fragment(a, UserLoveMusicListFragment.class).getView();
		ListView list = (ListView) page.findViewById(R.id.lv_musiclist);
		assertTrue(AppHost.waitFor(() -> JobSteps.rowOf(list, "风铃") >= 0 && JobSteps.rowOf(list, "青石") >= 0));
		// The list may also hold songs loved earlier, so later checks compare with this count
		// rather than with three.
		int loved = JobSteps.count(list);

		list.performItemClick(null, JobSteps.rowOf(list, "青石"), 0);
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		assertTrue(AppHost.waitFor(() -> "青石".contentEquals(title.getText())));
		page.findViewById(R.id.playallContainer).performClick();
		assertEquals("已添加到播放列表", ShadowToast.getTextOfLatestToast());
		// Play all puts every loved row on the play list.
		assertEquals(loved, PlayListUtils.getPlayList().size());

		// two unloved before either answer is back: each answer takes its own song off the list
		int bell = JobSteps.rowOf(list, "风铃");
		int glow = JobSteps.rowOf(list, "微光");
		// Both row views are taken before either click, so the second click does not depend on the
		// list redrawing after the first.
		View upper = JobSteps.row(list, Math.min(bell, glow));
		View lower = JobSteps.row(list, Math.max(bell, glow));
		upper.findViewById(R.id.musiclist_delete).performClick();
		lower.findViewById(R.id.musiclist_delete).performClick();
		// The wait ends only when both rows are gone, that is two fewer than before.
		assertTrue(AppHost.waitFor(() -> JobSteps.count(list) == loved - 2));
		assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, JobSteps.rowOf(list, "风铃"));
		assertEquals(-1, JobSteps.rowOf(list, "微光"));
		// Reads the loved list straight from the server to confirm the removal was stored, not
		// only shown.
		String left = JobSteps.post("m=k&uid=1005&pi=1&size=100");
		assertFalse(left.contains("风铃"));
		assertFalse(left.contains("微光"));
		assertTrue(left.contains("青石"));
	}
}
