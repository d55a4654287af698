/*
 * Plays the home page's recent-hot section as a whole, then drives the notification's remote view.
 * Its text must mirror the mini player, its pause and play buttons swap and freeze the elapsed
 * time, next moves both displays to another song, and exit stops the app. Every check inflates the
 * notification again through shown, because an earlier inflated view does not follow later
 * updates. The exit part installs a temporary security manager that records the exit status and
 * throws, and puts the old manager back whatever happens.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.security.Permission;

/** Job 8: the notification mini player shows the song; its buttons pause, play, skip and exit. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	@Test
	public void notificationPlayer() {
		MainActivity a = AppHost.start();
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		TextView total = (TextView) a.findViewById(R.id.mini_player_time_total);
		// the home's "recent hot" section played as a whole
		ViewGroup hot = (ViewGroup) a.findViewById(R.id.lv_musiclist_recenthot);
		assertTrue(AppHost.waitFor(() -> hot.getChildCount() > 0));
		a.findViewById(R.id.tv_play_recenthot).performClick();
		// A total of 03:00 means the first song is loaded, so the notification is read only after
		// this.
		assertTrue(AppHost.waitFor(() -> "/03:00".equals(total.getText().toString())));
		ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		View note = shown(notes);
		String first = title.getText().toString();
		// The notification's title and owner must match the mini player's.
		assertEquals(first, JobSteps.text(note, R.id.tv_musicname));
		assertEquals(((TextView) a.findViewById(R.id.mini_player_user_name)).getText().toString(),
				JobSteps.text(note, R.id.tv_username));

		// pause, then play again
		assertTrue(AppHost.waitTicking(() -> shown(notes).findViewById(R.id.img_notifi_pause).getVisibility() == View.VISIBLE));
		shown(notes).findViewById(R.id.img_notifi_pause).performClick();
		assertTrue(AppHost.waitTicking(() -> shown(notes).findViewById(R.id.img_notifi_play).getVisibility() == View.VISIBLE));
		String paused = ((TextView) a.findViewById(R.id.mini_player_time_current)).getText().toString();
		// A wait that never succeeds just lets time pass; the elapsed time must not move while
		// paused.
		AppHost.waitTicking(() -> false);
		assertEquals(paused, ((TextView) a.findViewById(R.id.mini_player_time_current)).getText().toString());
		shown(notes).findViewById(R.id.img_notifi_play).performClick();
		assertTrue(AppHost.waitTicking(() -> shown(notes).findViewById(R.id.img_notifi_pause).getVisibility() == View.VISIBLE));

		// skip to the next song: the notification and the mini player follow
		shown(notes).findViewById(R.id.img_notifi_next).performClick();
		// Next must change the mini player's title away from the first song.
		assertTrue(AppHost.waitFor(() -> !first.equals(title.getText().toString())));
		assertEquals(title.getText().toString(), JobSteps.text(shown(notes), R.id.tv_musicname));

		// exit: finishApp closes the notification and the activity, then calls System.exit(0),
		// which a security manager stops here
		SecurityManager before = System.getSecurityManager();
		// An array so the anonymous manager can store the status it saw; -1 means exit was never
		// reached.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the exit and unwinds back through the looper to the catch below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			shown(notes).findViewById(R.id.img_notifi_exit).performClick();
			// Returns once a status is recorded, unless the thrown exception ends the wait first.
			AppHost.waitFor(() -> status[0] != -1);
		} catch (SecurityException e) {
			// System.exit thrown back through the looper
		} finally {
			// Restored even when the click throws, so other tests are not left with this manager.
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		// No notification may remain after exit.
		assertEquals(0, notes.size());
		assertTrue(a.isFinishing());
	}

	/** The notification's view as the status bar would show it. */
	private static View shown(ShadowNotificationManager notes) {
		// Reads the notification posted with id 1 and inflates a fresh view on every call, so it
		// reflects the latest update.
		Notification n = notes.getNotification(1);
		return n.contentView.apply(RuntimeEnvironment.getApplication(), null);
	}
}
