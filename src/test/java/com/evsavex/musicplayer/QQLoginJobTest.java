/*
 * Drives QQ sign-in from the login page through three taps of the QQ icon. For the first tap only,
 * the qq.account.file system property points at a trimmed profile. That tap must end in an error
 * toast, a closed dialog and no logged-in user; the second tap must end in another error, and the
 * third in a login that closes the login page. Each tap depends on the state the one before left,
 * so their order matters.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.common.SharedPreferencesUtil;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/** Job 17: the login screen's QQ icon signs in with the stand-in's account and the app logs in its user. */
@RunWith(RobolectricTestRunner.class)
public class QQLoginJobTest {

	@Test
	public void qqLogin() throws Exception {
		MainActivity a = AppHost.start();
		// The QQ icon sits on the login page, so the login entry is tapped and AppHost.settle runs
		// before the icon is looked up.
		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		// a QQ profile without a province can't be read: the wait ends with the error
		File account = File.createTempFile("qq-account", ".properties");
		// Copies the stubs profile into a temp file line by line, reading and writing UTF-8, and
		// keeps every line except the one starting with "province=". The stubs file itself stays
		// whole.
		Files.write(account.toPath(), Files.readAllLines(Paths.get("stubs/qq-account.properties"), StandardCharsets.UTF_8)
				.stream().filter(line -> !line.startsWith("province=")).collect(Collectors.toList()), StandardCharsets.UTF_8);
		// The property is set only around the first tap and cleared right after it, so the later
		// taps no longer get the trimmed copy.
		System.setProperty("qq.account.file", account.getPath());
		a.findViewById(R.id.img_qq_connect).performClick();
		System.clearProperty("qq.account.file");
		assertEquals("获取信息出错,请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !UserAuthUtil.isUserLogined());
		// that try left QQ signed in: the next tap signs it out with an error, the one after logs in
		a.findViewById(R.id.img_qq_connect).performClick();
		assertEquals("登录出错,请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.img_qq_connect).performClick();
		TextView tip = (TextView) a.findViewById(R.id.tv_login_tip);
		// The tip shows the account's nickname only after the login answer is handled, hence the
		// wait rather than a direct check.
		assertTrue(AppHost.waitFor(() -> "听歌的小明".contentEquals(tip.getText())));
		assertTrue(UserAuthUtil.getLoginedUser().getUserName().startsWith("qq"));
		// The id stored under "Logined_User" must equal the logged-in user's id; 0 is the default
		// when no id was stored at all.
		assertEquals(UserAuthUtil.getLoginedUser().getId(),
				SharedPreferencesUtil.getSharedPreferences("Logined_User").getInt("id", 0));
		AppHost.settle();
		// Once settled, no LoginFragment may be left in the manager, so the login page has been
		// closed.
		assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoginFragment));
	}
}
