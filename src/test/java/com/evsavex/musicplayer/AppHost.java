/*
 * Test helpers that start the app under Robolectric and drive it. start sets up storage and the
 * media player shadow, builds MainActivity, then runs by hand the service it requested. The wait
 * helpers mix real time with idling the main looper, so results that background threads post to
 * the main thread get run. search and picture drive and capture the screen.
 */
package com.evsavex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.common.FileHelper;
import com.evsavex.musicplayer.fragments.SearchFragment;
import com.evsavex.service.MusicPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part of a start, shared by the start class and the tests. */
public final class AppHost {
	private AppHost() {
	}

	/** Starts MainActivity with the manifest's Application, runs the service it asked for, and waits for the home tab. */
	public static MainActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileHelper.initSysDir();
		// Every data source the shadow player opens reports a 180000 ms duration with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric records started services without running them, so only the first queued
		// request is run here.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(MusicPlayerService.class, service).create().startCommand(0, 1);
		}
		return controller.get();
	}

	/** Runs the main looper until the condition holds, while background calls come back. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Gives up after 15 s of wall time and returns false; a caller that ignores the result
		// just carries on.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep gives background threads time to finish and post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/** Lets a second of the clock pass on the main looper, so screens' slide animations end. */
	public static void settle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Lets the clock run a second at a time (the player's ticks), up to 6 s, until the condition holds. */
	public static boolean waitTicking(BooleanSupplier condition) {
		for (int i = 0; i < 6; i++) {
			// Each round spends up to 400 ms of real time checking, then moves the looper's clock
			// on by one second. Six rounds give at most 6 s of player time.
			long end = System.currentTimeMillis() + 400;
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.getAsBoolean()) {
					return true;
				}
				Thread.yield();
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		return condition.getAsBoolean();
	}

	/** Opens the top bar's search, searches the key and returns the result list once it has rows. */
	public static ListView search(MainActivity activity, String key) {
		activity.findViewById(R.id.img_search).performClick();
		String tag = SearchFragment.class.getName();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
		((EditText) view.findViewById(R.id.ed_search_txt)).setText(key);
		view.findViewById(R.id.img_search).performClick();
		ListView results = (ListView) view.findViewById(R.id.lv_musiclist);
		// The list is returned whether or not rows arrived within the wait.
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
		return results;
	}

	/** Saves a picture of the view's window under target/. */
	public static File picture(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so the file goes under target/ in the working directory, which
		// must already exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
