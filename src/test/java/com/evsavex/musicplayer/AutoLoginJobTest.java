/*
 * Checks that a saved login is reused at start. The test logs in with a direct server call, saves
 * that user as the app would, and then clears only the in-memory user so that the start must sign
 * in by itself. It then waits for the login tip to show the user's name and compares the new
 * session with the earlier one.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.common.JsonHepler;
import com.evsavex.common.UserAuthUtil;
import com.entity.HttpContentEntity;
import com.entity.Users;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: carol logged in on an earlier run, which left her saved login (the app's own save) and her
 * auth ticket on the server; only the logged-in user in memory is gone, as after a restart. The
 * start logs her in again once the domain list has loaded, with a fresh ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginJobTest {

	@Test
	public void autoLoginAtStart() throws Exception {
		// The earlier ticket comes from a direct login request, so the server holds it before the
		// app starts.
		Users earlier = JsonHepler.GetSingleEnityFromJsonString(post("m=a&username=carol&pwd=carol123").getContent(),
				new TypeToken<Users>() {}.getType());
		UserAuthUtil.saveUserInfor(earlier);
		// Only the in-memory user is dropped and the saved login stays, which is what a restart
		// leaves behind.
		UserAuthUtil.setLoginedUser(null);
		assertFalse(UserAuthUtil.isUserLogined());

		// the start's background calls may already have logged her in when it returns
		MainActivity a = AppHost.start();
		TextView tip = (TextView) a.findViewById(R.id.tv_login_tip);
		assertTrue(AppHost.waitFor(() -> "卡萝".contentEquals(tip.getText())));
		Users user = UserAuthUtil.getLoginedUser();
		assertEquals(1003, user.getId());
		// A different ticket shows that the app logged in anew instead of reusing the saved
		// ticket.
		assertNotEquals(earlier.getTicket(), user.getTicket());
		// post appends the logged-in user's identity, so a success here shows that the server
		// accepts the fresh session.
		assertTrue(post("m=c").isSuccessed());
	}

	/** A plain call to the server, as the app sends it. */
	private static HttpContentEntity post(String params) throws Exception {
		return JsonHepler.getContentEntity(JobSteps.post(params));
	}
}
