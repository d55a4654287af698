/*
 * Robolectric tests for two start-up effects: NetWorkUitils tracking connectivity through its
 * registered receiver, and the app asking the launcher for its home-screen shortcut no more than
 * once across starts.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evsavex.musicplayer.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkAndShortcutTest {

	@Test
	public void networkStateFollowsConnectivityBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the flag must read false straight after registering.
		shadowOf(manager).setActiveNetworkInfo(null);
		NetWorkUitils.registerNetReciver(app);
		assertFalse(NetWorkUitils.isNetWorkAvailable());

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The receiver sees the change only once the broadcast is delivered, which happens when
		// the main looper is idled.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NetWorkUitils.isNetWorkAvailable());
	}

	@Test
	public void shortcutIsRequestedOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// Two starts in one process; a second shortcut request would make the count 2.
		AppHost.start();
		AppHost.start();
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
				// Each shortcut request must carry an intent that opens MainActivity.
				Intent start = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals("com.evsavex.musicplayer.MainActivity", start.getComponent().getClassName());
			}
		}
		assertEquals(1, count);
	}
}
