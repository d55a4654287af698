/*
 * Follows one signed-in session through the user center. It logs in as alice, opens the center
 * from My Music's avatar area, and checks the profile texts, the medal images and the counts. It
 * then presses sign-in and confirms the logout. The sign-in step depends on whether today is
 * already signed on the server, so either outcome is accepted. After logout it checks the stored
 * login preferences and the username offered by the login screen.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SharedPreferencesUtil;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.fragments.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 19: alice opens her user center from My Music's avatar: nickname, sex, VIP and her medals,
 * her counts, today's sign-in (done now, or shown as done), then logs out after the confirm; the
 * login screen then offers her name again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

	@Test
	public void userCenter() {
		MainActivity a = AppHost.start();
		JobSteps.login(a, "alice", "alice123");

		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		// The center fragment is looked up by its class name, used as its tag.
		View center = a.getSupportFragmentManager().findFragmentByTag(UserCenterFragment.class.getName()).getView();
		TextView rq = (TextView) center.findViewById(R.id.tv_userrq);
		TextView sign = (TextView) center.findViewById(R.id.tv_sign_now);
		// The popularity text being non-empty and the sign-in label no longer showing its fetching
		// text together mark that both the profile and the sign-in info have arrived.
		assertTrue(AppHost.waitFor(() -> rq.getText().length() > 0 && !"获取签到信息".equals(sign.getText().toString())));
		assertEquals("小爱", ((TextView) center.findViewById(R.id.tv_content_nickname)).getText().toString());
		// The VIP medal gets a wait of its own; the other images are read directly after it.
		assertTrue(AppHost.waitFor(() -> image(center, R.id.img_medal_vip) == R.drawable.medal_vip));
		assertEquals(R.drawable.sex_w, image(center, R.id.img_user_sex));
		assertEquals(R.drawable.medal_realname, image(center, R.id.img_medal_realname));
		assertEquals(R.drawable.medal_popular, image(center, R.id.img_medal_popular));
		// The sign medal is only required not to be medal_sign, so an empty ImageView, for which
		// image gives 0, also passes.
		assertFalse(image(center, R.id.img_medal_sign) == R.drawable.medal_sign);
		assertEquals("人气 980", rq.getText().toString());
		assertTrue(((TextView) center.findViewById(R.id.tv_userr_focused)).getText().toString().matches("粉丝 \\d+"));
		assertTrue(((TextView) center.findViewById(R.id.tv_user_intrested)).getText().toString().matches("关注 \\d+"));

		// The state before the click decides what the click must do. If today was already signed,
		// a dialog must show the streak text; otherwise the label must turn to signed.
		boolean signedBefore = "今日已签到".equals(sign.getText().toString());
		sign.performClick();
		if (signedBefore) {
			TextView info = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_common_dialog_content);
			assertTrue(info.getText().toString().startsWith("已连续签到"));
		} else {
			assertTrue(AppHost.waitFor(() -> "今日已签到".equals(sign.getText().toString())));
		}

		center.findViewById(R.id.tv_login_out).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.tv_common_dialog_content)).getText().toString());
		confirm.findViewById(R.id.tv_common_dialog_ok).performClick();
		AppHost.settle();
		assertFalse(UserAuthUtil.isUserLogined());
		// auto_login is read with default true, so a missing key fails just as a true one does.
		// The ticket is read with default "", so it must still be stored after logout.
		SharedPreferences prefs = SharedPreferencesUtil.getSharedPreferences("Logined_User");
		assertFalse(prefs.getBoolean("auto_login", true));
		assertFalse(prefs.getString("auth_ticket", "").isEmpty());
		assertEquals("点击登录", ((TextView) a.findViewById(R.id.tv_login_tip)).getText().toString());
		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		// The login screen must offer the last username, alice, again.
		assertEquals("alice", ((TextView) a.findViewById(R.id.et_login_username)).getText().toString());
	}

	/**
	 * Maps an ImageView to the resource id its drawable was created from, or 0 when it has no
	 * drawable, so medals compare as plain ids.
	 */
	private static int image(View center, int id) {
		Drawable d = ((ImageView) center.findViewById(id)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
