/*
 * Tests the main menu's clear-cache and exit items, the back key on the main screen, and the exit
 * button in the playback notification. Exit ends in System.exit, so trapExit installs a security
 * manager whose checkExit throws Exit, and assertExits digs that exception out of what waitFor
 * rethrows. The saved manager is put back after every test so later tests see the JVM's normal
 * exit behaviour.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.FileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 22 and 23: the menu's clear cache and exit, and the notification's exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {
	/**
	 * Captured when the test instance is built, before any test swaps the manager, so restore can
	 * put it back.
	 */
	private final SecurityManager saved = System.getSecurityManager();

	@After
	public void restore() {
		System.setSecurityManager(saved);
	}

	private static Dialog menu(MainActivity a) {
		// onKeyDown must report the menu key as handled; the menu is then the latest dialog.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Writes a file named t.bin of size zero bytes into dir, creating the directory first; each
	 * cache directory gets its own file.
	 */
	private static File file(String dir, int size) throws Exception {
		File f = new File(dir, "t.bin");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	@Test
	public void clearCacheShowsSizeAndDeletesFilesNotDirs() throws Exception {
		MainActivity a = AppHost.start();
		File img = file(FileHelper.PRIVATE_APP_IMAGES_CACHE_DIR, 512 * 1024);
		File data = file(FileHelper.PRIVATE_APP_DATA_CACHE_DIR, 10);
		File apk = file(FileHelper.PUBLIC_APP_APK_CACHE_DIR, 10);
		TextView clear = menu(a).findViewById(R.id.tv_clearcache);
		// 512 KiB plus two 10-byte files is just over half a megabyte, so the label reads 0.5
		// followed by one more digit, such as 0.50M.
		assertTrue(AppHost.waitFor(() -> clear.getText().toString().matches("清除缓存（0\\.5\\dM）")));
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_ok).performClick();
		assertTrue(AppHost.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(img.exists() || data.exists() || apk.exists());
		// Only files are deleted; the cache directories themselves remain.
		assertTrue(img.getParentFile().isDirectory() && apk.getParentFile().isDirectory());
	}

	/** finishApp ends in System.exit(0): a security manager turns it into this exception. */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	private static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exit is stopped.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing keeps the JVM running and carries the exit status back to the test.
				throw new Exit(status);
			}
		});
	}

	private static void assertExits(MainActivity a) {
		try {
			// The condition never holds, so the wait only ends normally if the app did not exit;
			// an Exit thrown while the looper runs reaches this catch as a RuntimeException.
			AppHost.waitFor(() -> false);
			throw new AssertionError("the app did not exit");
		} catch (RuntimeException e) {
			Throwable t = e;
			// The Exit may be wrapped, so causes are walked until one is an Exit or the chain
			// ends.
			while (!(t instanceof Exit) && t.getCause() != null) {
				t = t.getCause();
			}
			assertEquals(0, ((Exit) t).status);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void exitFromMenu() {
		MainActivity a = AppHost.start();
		trapExit();
		menu(a).findViewById(R.id.tv_exitapp).performClick();
		assertExits(a);
	}

	/** Issue 20: back on the main screen with no page open goes to the home screen and leaves the app running. */
	@Test
	public void backGoesHome() {
		MainActivity a = AppHost.start();
		// Sends a whole key press, down then up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
	}

	@Test
	public void exitFromNotification() {
		MainActivity a = AppHost.start();
		ViewGroup hot = a.findViewById(R.id.lv_musiclist_recenthot);
		// Tapping a recent-hot row starts playback, which posts the notification.
		assertTrue(AppHost.waitFor(() -> hot.getChildCount() > 0));
		hot.getChildAt(0).performClick();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Inflates the notification's remote view so its exit button can be clicked like a view in
		// the status bar.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(a));
		trapExit();
		shown.findViewById(R.id.img_notifi_exit).performClick();
		assertExits(a);
		// Exit also cancels the notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
