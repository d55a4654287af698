/*
 * Holds the steps the job tests share. Each step drives the app through its views and then waits
 * through AppHost until the effect shows, so tests can chain steps. Reads go through a list's
 * adapter rather than its laid-out children, so rows off screen count as well. post and network
 * act outside the UI: post sends a request with the logged-in user's identity appended, and
 * network changes the shadow connectivity and broadcasts the change.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.common.PlayListUtils;
import com.evsavex.common.UserAuthUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps and reads the job tests share: sign in, play a home song, confirm a dialog, a list's rows, a text. */
final class JobSteps {
	private JobSteps() {
	}

	/** Signs in from My Music's avatar. */
	static void login(MainActivity a, String name, String pwd) {
		a.findViewById(R.id.mymusic_login).performClick();
		// settle lets the login page's transaction finish before its fields are looked up.
		AppHost.settle();
		((EditText) a.findViewById(R.id.et_login_username)).setText(name);
		((EditText) a.findViewById(R.id.et_login_userpwd)).setText(pwd);
		a.findViewById(R.id.tv_login_button).performClick();
		// The wait ends as soon as any user is logged in, and the settle that follows lets the
		// page finish closing.
		assertTrue(AppHost.waitFor(UserAuthUtil::isUserLogined));
		AppHost.settle();
	}

	/** Taps row i of the home's recent-hot section and waits until the mini player shows it. */
	static String playHome(MainActivity a, int i) {
		return playHome(a, R.id.lv_musiclist_recenthot, i);
	}

	/** Taps row i of this home section and waits until the mini player shows it. */
	static String playHome(MainActivity a, int section, int i) {
		ViewGroup home = (ViewGroup) a.findViewById(section);
		// Waits for at least i+1 rows; for example, i=2 needs three.
		assertTrue(AppHost.waitFor(() -> home.getChildCount() > i));
		home.getChildAt(i).performClick();
		// The name is read from the play list right after the tap, and the wait then confirms that
		// the mini player shows the same song.
		String name = PlayListUtils.getCurrentPlayingMusicInfor().getSongName();
		TextView title = (TextView) a.findViewById(R.id.mini_player_playing_title);
		assertTrue(AppHost.waitFor(() -> name.contentEquals(title.getText())));
		return name;
	}

	/** The shown fragment of this class. */
	static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
		// Returns the first match among the activity's fragments only, not their child fragments;
		// finding none fails the test.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The rows a list's own adapter holds (its footer left out), 0 before it has one. */
	static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with a header or footer wraps its adapter, so the wrapped adapter is counted to
		// leave the footer out.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The text of the TextView with this id under root. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter makes it. */
	static View row(ListView list, int i) {
		// Each call builds a new view from the adapter's data rather than returning the one on
		// screen; tests read it and tap its controls.
		return list.getAdapter().getView(i, null, list);
	}

	/** The position of the row with this song, -1 when none. */
	static int rowOf(ListView list, String name) {
		// Titles are compared on views built by row, and the first match wins.
		for (int i = 0; i < count(list); i++) {
			if (name.contentEquals(((TextView) row(list, i).findViewById(R.id.tv_music_title)).getText())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps OK on the latest dialog. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.tv_common_dialog_ok).performClick();
	}

	/** Takes the device's network away or gives it back, and tells the app. */
	static void network(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// on installs a connected Wi-Fi network; off leaves no active network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast tells the app's connectivity receivers that the state changed.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor(() -> true);
	}

	/** A plain POST to the backend's replacement as the signed-in user, for what a job needs ready. */
	static String post(String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/handle/ProcessHandle.ashx").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The logged-in user's identity is joined after the params with an ampersand and sent
			// as UTF-8 bytes.
			out.write((params + "&" + UserAuthUtil.getLoginedUserIdentify()).getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole body as UTF-8; an HTTP error status makes getInputStream throw instead.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
