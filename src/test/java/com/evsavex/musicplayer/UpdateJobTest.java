/*
 * Drives the app's update check through Robolectric in two ways. The first test opens the menu and
 * taps its update entry, expecting a toast because the installed build already matches the
 * server's. The second test lowers the installed versionCode to 0 before start and expects a
 * new-version dialog. Its OK button must lead to a view intent for the APK in the public cache
 * directory. The cached file must also equal, byte for byte, what the update URL serves.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.common.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 21: the update check against the server's version.xml (seed: versionCode 1, as installed). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

	@Test
	public void menuCheckSaysUpToDate() {
		MainActivity a = AppHost.start();
		// The menu key opens the dialog that ShadowDialog.getLatestDialog then returns, and the
		// update entry is clicked inside it.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateapp).performClick();
		assertTrue(AppHost.waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** An older build installed (versionCode 0) is offered the server's one at start: dialog, APK, install. */
	@Test
	public void olderInstallGetsDialogApkAndInstallIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package's versionCode must be lowered before AppHost.start, so the check made at
		// start already sees the older build.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		MainActivity a = AppHost.start();
		// A dialog alone is not enough: it must also have the common dialog's content view.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_content) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_common_dialog_title)).getText().toString());
		assertEquals("首个版本", ((TextView) dialog.findViewById(R.id.tv_common_dialog_content)).getText().toString());
		dialog.findViewById(R.id.tv_common_dialog_ok).performClick();
		// A one-slot array lets the lambda store the started intent, since a lambda may only
		// capture effectively final locals.
		Intent[] install = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null));
		File apk = new File(FileHelper.PUBLIC_APP_APK_CACHE_DIR, "MusicApp客户端-1.0.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The expected bytes come from the same URL, so the check holds whatever APK is served.
		try (InputStream in = new URL("https://update.example/apk/musicplayer-1.0.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}
}
