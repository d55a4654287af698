/*
 * Opens the tab with the sign boards and checks the continuous and total boards and their "more"
 * lists. It then tries to sign in while logged out, which brings up the login page first. After
 * login it signs in only if the button still offers it, so the test passes whether or not the
 * account already signed that day. It ends by switching tabs and back, then checks that the user
 * status broadcast has as many receivers as before. more opens a "more" list and waits for it, and
 * text flattens a row's texts.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.ui.LinearLayoutForListView;
import com.entity.UserData;
import com.evsavex.common.UserAuthUtil;
import com.evsavex.musicplayer.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 4: the continuous and total sign lists and their "more" lists; sign in now, login asked first. */
@RunWith(RobolectricTestRunner.class)
public class SignJobTest {
	/**
	 * Set by the test before more is called, since more reads it.
	 */
	private MainActivity a;

	@Test
	public void signBoardAndSignIn() {
		a = AppHost.start();
		((RadioGroup) a.findViewById(R.id.index_mradiogroup_content)).getChildAt(3).performClick();
		LinearLayoutForListView csign = (LinearLayoutForListView) a.findViewById(R.id.lv_csign_userlist);
		LinearLayoutForListView asign = (LinearLayoutForListView) a.findViewById(R.id.lv_asign_userlist);
		// Both boards fill after their answers come in, so the wait needs at least 3 rows on each.
		assertTrue(AppHost.waitFor(() -> csign.getChildCount() >= 3 && asign.getChildCount() >= 3));
		// alice: 5 days on end up to yesterday, 7 in all: first on both boards
		assertTrue(text(csign.getChildAt(0)).contains("小爱"));
		assertTrue(text(asign.getChildAt(0)).contains("小爱"));

		ListView more = more(R.id.tv_usercsign_more_data, "连续签到榜");
		assertEquals("小爱", ((UserData) more.getItemAtPosition(0)).getNickName());
		more = more(R.id.tv_userasign_more_data, "累计签到榜");
		assertEquals("小爱", ((UserData) more.getItemAtPosition(0)).getNickName());

		// sign in now while logged out: the login screen comes first
		TextView sign = (TextView) a.findViewById(R.id.tv_sign_now);
		sign.performClick();
		// The tap while logged out adds the LoginFragment, tagged with its class name.
		Fragment login = a.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
		assertNotNull(login);
		((EditText) login.getView().findViewById(R.id.et_login_username)).setText("carol");
		((EditText) login.getView().findViewById(R.id.et_login_userpwd)).setText("carol123");
		login.getView().findViewById(R.id.tv_login_button).performClick();
		// logged in, the board reads carol's state: signed already today (an earlier run) or not
		assertTrue(AppHost.waitFor(() -> UserAuthUtil.isUserLogined()
				&& !"获取签到信息".equals(sign.getText().toString())));
		// Only an account that has not signed today signs here; one that signed earlier goes
		// straight to the checks.
		if ("立即签到".equals(sign.getText().toString())) {
			sign.performClick();
			assertTrue(AppHost.waitFor(() -> "今日已签到".equals(sign.getText().toString())));
		}
		assertEquals("今日已签到", sign.getText().toString());
		// signed: a tap shows the sign info, last signed today
		sign.performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("签到信息", ((TextView) info.findViewById(R.id.tv_common_dialog_title)).getText().toString());
		String content = ((TextView) info.findViewById(R.id.tv_common_dialog_content)).getText().toString();
		// The content must show a continuous count of at least 1, then a total of at least 3: one
		// digit from 3 to 9, or two or more digits. It ends with today's date as LocalDate prints
		// it, yyyy-MM-dd.
		assertTrue(content, content.matches("已连续签到[1-9]\\d*天，累计签到([3-9]|\\d\\d+)天\\s*上次签到：" + LocalDate.now() + ".*"));

		// the home tab and back: the board's view is made again, and still one login listener
		Intent status = new Intent("com.common.action.Y2002DJ_USER_STATUS_BROADCAST");
		// Receivers for the status action are counted before the tab switch. The same count
		// afterwards means the rebuilt view registered no second receiver.
		int listeners = shadowOf(a.getApplication()).getReceiversForIntent(status).size();
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.index_mradiogroup_content);
		tabs.getChildAt(0).performClick();
		// Settling lets each tab change finish before the next tap.
		AppHost.settle();
		tabs.getChildAt(3).performClick();
		AppHost.settle();
		assertEquals(listeners, shadowOf(a.getApplication()).getReceiversForIntent(status).size());
	}

	/** Taps a "more" link; returns the list it opens, once its first page is in. */
	private ListView more(int link, String title) {
		a.findViewById(link).performClick();
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// The page the link opens is the last fragment, and its title must match the board it came
		// from.
		Fragment f = all.get(all.size() - 1);
		assertEquals(title, ((TextView) f.getView().findViewById(R.id.music_catalog_name)).getText().toString());
		ListView list = (ListView) f.getView().findViewById(R.id.lv_userlist);
		assertTrue(AppHost.waitFor(() -> {
			// Advances the main looper's clock by 100 ms on each check, so the first page's answer
			// reaches the list.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return list.getAdapter() != null;
		}));
		return list;
	}

	/**
	 * Depth-first. A TextView gives its text; a group gives its children's texts, each followed by
	 * a space; any other view gives an empty string.
	 */
	private static String text(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				s.append(text(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return s.toString();
	}
}
