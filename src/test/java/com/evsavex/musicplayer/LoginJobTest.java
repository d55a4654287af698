/*
 * Walks the login form opened from the My Music avatar through three tries: both fields empty, a
 * wrong password, then the right one. Each later check waits on what the app shows, and the last
 * part reads the saved login preferences and confirms the login page has been removed.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.common.SharedPreferencesUtil;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: login from My Music's avatar; empty fields, a wrong password, then success. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void login() {
		MainActivity a = AppHost.start();
		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		EditText name = (EditText) a.findViewById(R.id.et_login_username);
		EditText pwd = (EditText) a.findViewById(R.id.et_login_userpwd);
		a.findViewById(R.id.tv_login_button).performClick();
		// Empty fields are refused at once, so no wait is needed.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		name.setText("bobby");
		pwd.setText("wrong1");
		a.findViewById(R.id.tv_login_button).performClick();
		assertTrue(AppHost.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A failed try clears the password field and leaves no user logged in.
		assertEquals("", pwd.getText().toString());
		assertTrue(!UserAuthUtil.isUserLogined());

		pwd.setText("bobby123");
		a.findViewById(R.id.tv_login_button).performClick();
		TextView tip = (TextView) a.findViewById(R.id.tv_login_tip);
		assertTrue(AppHost.waitFor(() -> "阿博".contentEquals(tip.getText())));
		assertTrue(a.findViewById(R.id.img_user_more).isShown());
		// Success stores the user's id, an auto-login flag and a non-empty ticket under this
		// preference name.
		SharedPreferences prefs = SharedPreferencesUtil.getSharedPreferences("Logined_User");
		assertEquals(1002, prefs.getInt("id", 0));
		assertTrue(prefs.getBoolean("auto_login", false));
		assertTrue(!prefs.getString("auth_ticket", "").isEmpty());
		AppHost.settle();
		// After things settle, no login page may remain in the fragment manager.
		assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoginFragment));
	}
}
