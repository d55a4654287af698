/*
 * Drives playback from search results, the mini player and the play list, with Robolectric's media
 * player set to emulate a device's state checks. The main test plays one of two search hits, adds
 * the other, pauses, resumes and skips, then picks and removes rows in the play list, and finally
 * makes one song fail so the app must move on and return to the good song. Three shorter tests
 * cover playing after the playing song was removed, after an error, and after play was tapped
 * while the song loaded. playing tells playing from paused by the resource the button's drawable
 * was built from.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.MusicBasicEntity;
import com.evsavex.musicplayer.fragments.PlayListFragment;
import com.evsavex.service.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


/** Job 6: a tapped row plays in the mini player; play/pause, next; the play list picks and removes. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobTest {
	/**
	 * System property Robolectric reads to decide how its shadow media player handles a call made
	 * in the wrong state.
	 */
	private static final String STATES = "robolectric.shadowMediaPlayer.invalidStateBehavior";

	/** The host's player refuses a call made in the wrong state, as a device's does; no song is loaded yet, as in a new process. */
	@Before
	public void strictPlayer() {
		System.setProperty(STATES, "EMULATE");
		ReflectionHelpers.setStaticField(MusicPlayerService.class, "currentPlayUrl", "");
	}

	@After
	public void restore() {
		// Cleared so tests in other classes get the default player behaviour.
		System.clearProperty(STATES);
	}

	@Test
	public void play() {
		MainActivity a = AppHost.start();
		ListView results = AppHost.search(a, "夜");
		assertTrue(AppHost.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 2));
		// Result order is not assumed: rain is 0 if the first hit is 夜雨, else 1, and 1 - rain is
		// the other hit.
		int rain = "夜雨".equals(((MusicBasicEntity) results.getAdapter().getItem(0)).getSongName()) ? 0 : 1;

		// the tapped row plays: title, owner and the song's length in the mini player
		results.performItemClick(results, rain, rain);
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		TextView user = (TextView) a.findViewById(R.id.mini_player_user_name);
		TextView total = (TextView) a.findViewById(R.id.mini_player_time_total);
		TextView current = (TextView) a.findViewById(R.id.mini_player_time_current);
		assertTrue(AppHost.waitFor(() -> "/03:00".equals(total.getText().toString())));
		assertEquals("夜雨", title.getText().toString());
		assertEquals("卡萝", user.getText().toString());
		// Zero-padded mm:ss strings compare in time order, so a current time of at least 00:02
		// shows the clock is running, not just loaded.
		assertTrue(AppHost.waitTicking(() -> playing(a) && "00:02".compareTo(current.getText().toString()) <= 0));

		// "+" adds the other row; play/pause pauses and plays again; next goes to it
		View row = results.getAdapter().getView(1 - rain, null, results);
		((View) row.findViewById(R.id.add_to_playlist).getParent()).performClick();
		// The other hit is now on the play list behind 夜雨; the same button toggles pause and play.
		View playPause = a.findViewById(R.id.mini_player_implay);
		playPause.performClick();
		assertTrue(AppHost.waitTicking(() -> !playing(a)));
		String paused = current.getText().toString();
		// A wait that never succeeds lets time pass; the clock must stay frozen while paused.
		AppHost.waitTicking(() -> false);
		assertEquals(paused, current.getText().toString());
		playPause.performClick();
		assertTrue(AppHost.waitTicking(() -> playing(a)));
		// Next goes to the song added with +, which must load with its own owner and length.
		a.findViewById(R.id.mini_player_imnext).performClick();
		assertTrue(AppHost.waitFor(() -> "长夜".equals(title.getText().toString())
				&& "/03:00".equals(total.getText().toString())));
		assertEquals("小艺", user.getText().toString());

		// the play list: a tap plays that row, "x" removes a row
		a.findViewById(R.id.mini_player_implaylist).performClick();
		// The play list page is looked up by its class name as tag.
		AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(PlayListFragment.class.getName()) != null);
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(PlayListFragment.class.getName())
				.getView().findViewById(R.id.lv_playlist);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Tapping the first row plays 夜雨 again.
		list.performItemClick(list, 0, 0);
		assertTrue(AppHost.waitFor(() -> "夜雨".equals(title.getText().toString())));
		// Deleting row 1 removes the other song and leaves 夜雨 as the only row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.playlist_delete).performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("夜雨", ((MusicBasicEntity) list.getAdapter().getItem(0)).getSongName());

		// issue 10, item 1: a song that fails to play makes the app re-fetch the music hosts and
		// then skip to the next song
		((View) row.findViewById(R.id.add_to_playlist).getParent()).performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		// A 180000 ms song with no prepare delay that raises error code 100 with extra 0 at 500
		// ms.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 0);
		broken.scheduleErrorAtOffset(500, 100, 0);
		// Only one source gets the failing info; every other source gets a healthy 180000 ms one.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource("http://music1.musicsite.example/songs/14.wav")) ? broken
				: new ShadowMediaPlayer.MediaInfo(180000, 0));
		a.findViewById(R.id.mini_player_imnext).performClick();
		// Next first shows the failing song; the app must then move on by itself to 夜雨 and play
		// it.
		assertTrue(AppHost.waitFor(() -> "长夜".equals(title.getText().toString())));
		assertTrue(AppHost.waitTicking(() -> "夜雨".equals(title.getText().toString()) && playing(a)));
	}

	/** Issue 20: removing the playing song stops the player; the song tapped again then plays. */
	@Test
	public void songAfterStopPlays() {
		MainActivity a = AppHost.start();
		JobSteps.playHome(a, 0);
		a.findViewById(R.id.mini_player_implaylist).performClick();
		AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(PlayListFragment.class.getName()) != null);
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(PlayListFragment.class.getName())
				.getView().findViewById(R.id.lv_playlist);
		// The home row played just above is now on the play list.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		// Removes the playing song, which stops the player.
		list.getAdapter().getView(0, null, list).findViewById(R.id.playlist_delete).performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0));
		// Tapping the same home row again must start playback from the stopped state.
		JobSteps.playHome(a, 0);
		assertTrue(AppHost.waitTicking(() -> playing(a)));
	}

	/** Issue 20: a song that failed plays when tapped again. */
	@Test
	public void songAfterErrorPlays() {
		MainActivity a = AppHost.start();
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 0);
		broken.scheduleErrorAtOffset(500, 100, 0);
		// Every source fails 500 ms in, so the first tap plays briefly and then stops.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> broken);
		JobSteps.playHome(a, 0);
		assertTrue(AppHost.waitTicking(() -> playing(a)));
		assertTrue(AppHost.waitTicking(() -> !playing(a)));
		// Healthy info is restored before the second tap, so the retried song must play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		JobSteps.playHome(a, 0);
		assertTrue(AppHost.waitTicking(() -> playing(a)));
	}

	/** Issue 20: play tapped while the song still loads; the song plays once loaded. */
	@Test
	public void playTappedWhileLoading() {
		MainActivity a = AppHost.start();
		// A 1500 ms prepare delay keeps the song loading when play is tapped right after.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 1500));
		String name = JobSteps.playHome(a, 0);
		// Tapped before loading ends; playback must still begin once loaded, with the clock
		// reaching 00:02.
		a.findViewById(R.id.mini_player_implay).performClick();
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		TextView current = (TextView) a.findViewById(R.id.mini_player_time_current);
		assertTrue(AppHost.waitTicking(() -> playing(a) && name.contentEquals(title.getText())
				&& "00:02".compareTo(current.getText().toString()) <= 0));
	}

	/** The mini player's button shows "pause" while a song plays. */
	private static boolean playing(MainActivity a) {
		ImageView button = (ImageView) a.findViewById(R.id.mini_player_implay);
		// Only the pause selector on the button means a song is playing.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.color.selector_miniplayer_pause;
	}
}
