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

/** Job 17: the login screen's QQ icon signs in with the stand-in's account and the app logs in its user. */
@RunWith(RobolectricTestRunner.class)
public class QQLoginJobTest {

	@Test
	public void qqLogin() {
		MainActivity a = AppHost.start();
		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		a.findViewById(R.id.img_qq_connect).performClick();
		TextView tip = (TextView) a.findViewById(R.id.tv_login_tip);
		assertTrue(AppHost.waitFor(() -> "听歌的小明".contentEquals(tip.getText())));
		assertTrue(UserAuthUtil.getLoginedUser().getUserName().startsWith("qq"));
		assertEquals(UserAuthUtil.getLoginedUser().getId(),
				SharedPreferencesUtil.getSharedPreferences("Logined_User").getInt("id", 0));
		AppHost.settle();
		assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoginFragment));
	}
}
