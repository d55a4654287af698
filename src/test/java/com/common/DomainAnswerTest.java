/*
 * A Robolectric test that points DomainHelper at an unknown call and reloads the music domain
 * list. It checks the false callback, the toast text, an unchanged cache file and that no thread
 * died. The domain URL and the default uncaught-exception handler are global, so finally restores
 * both for other tests.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsavex.musicplayer.AppHost;
import com.evsavex.musicplayer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 10 item 2: a status:false answer to the music domain list (here the server refusing an
 * unknown call) is shown and reported as a failure; the cached list stays and no thread dies.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainAnswerTest {

	@Test
	public void refusedDomainListKeepsCacheAndApp() throws Exception {
		MainActivity a = AppHost.start();
		File cache = new File(FileHelper.PRIVATE_CACHE_DIR + DomainHelper.MUSIC_DOMAIN_FILE);
		// The cache must already hold a list from start-up, or the later comparison would prove
		// nothing.
		assertTrue(AppHost.waitFor(() -> cache.length() > 0));
		byte[] cached = Files.readAllBytes(cache.toPath());
		List<Throwable> died = new ArrayList<>();
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		String url = DomainHelper.musicDomainUrl;
		// A default handler catches exceptions from any thread, including background pool threads,
		// which a try block here could not reach.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			DomainHelper.musicDomainUrl = url.replace("m=a", "m=zz");
			// An array lets the lambda store the result; null means no answer has come yet.
			Boolean[] flag = new Boolean[1];
			DomainHelper.reInitMusicDomainData(a, ok -> flag[0] = ok);
			assertTrue(AppHost.waitFor(() -> flag[0] != null));
			assertFalse(flag[0]);
			assertEquals("未知的操作: GET m=zz", ShadowToast.getTextOfLatestToast());
			Thread.sleep(500); // the pool thread that would write the cache
			assertTrue(died.isEmpty());
			assertEquals(new String(cached), new String(Files.readAllBytes(cache.toPath())));
		} finally {
			DomainHelper.musicDomainUrl = url;
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
