/*
 * Opens the register page from the login page and submits the form five times, each time with one
 * bad field, then picks a sex and registers. Each row of steps holds the username, nickname,
 * email, password and the toast expected. fields gives the field that row's check should empty; it
 * is null for the last row, whose fault is that no sex is chosen. The user name comes from the
 * clock, so each run registers a name not yet taken.
 */
package com.evsavex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evsavex.common.UserAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16: the login screen's register link opens the register screen (issue 10, item 11); each field
 * check stops with its tip and clears its field; a good form registers and logs the new user in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	@Test
	public void register() {
		MainActivity a = AppHost.start();
		a.findViewById(R.id.mymusic_login).performClick();
		AppHost.settle();
		a.findViewById(R.id.tv_login_register).performClick();
		AppHost.settle();
		assertNotNull(a.findViewById(R.id.tv_register_button));
		EditText name = (EditText) a.findViewById(R.id.et_register_username);
		EditText nick = (EditText) a.findViewById(R.id.et_register_nickname);
		EditText email = (EditText) a.findViewById(R.id.et_register_email);
		EditText pwd = (EditText) a.findViewById(R.id.et_register_userpwd);
		// The clock in milliseconds written in base 36 after a "t", so the name starts with a
		// letter and differs between runs.
		String user = "t" + Long.toString(System.currentTimeMillis(), 36);
		// Each row sets every earlier field right and breaks the next one, so its toast can only
		// come from that one check.
		String[][] steps = {
				{"1abc", "新人", "new@mail.example", "secret1", "用户名输入有误"},
				{user, "", "new@mail.example", "secret1", "昵称输入有误"},
				{user, "新人", "new@mail", "secret1", "邮箱输入有误"},
				{user, "新人", "new@mail.example", "密码密码密码", "密码输入有误"},
				{user, "新人", "new@mail.example", "secret1", "请选择性别"}};
		// For the sex row the toast is checked, but no field is expected to be emptied.
		EditText[] fields = {name, nick, email, pwd, null};
		for (int i = 0; i < steps.length; i++) {
			name.setText(steps[i][0]);
			nick.setText(steps[i][1]);
			email.setText(steps[i][2]);
			pwd.setText(steps[i][3]);
			a.findViewById(R.id.tv_register_button).performClick();
			assertEquals(steps[i][4], ShadowToast.getTextOfLatestToast());
			if (fields[i] != null) {
				// The rejected field alone is emptied; the others keep their text for the next row
				// to overwrite.
				assertEquals("", fields[i].getText().toString());
			}
		}
		a.findViewById(R.id.register_sex_female).performClick();
		a.findViewById(R.id.tv_register_button).performClick();
		TextView tip = (TextView) a.findViewById(R.id.tv_login_tip);
		// The tip takes the new nickname only once the register answer has logged the user in,
		// hence the wait.
		assertTrue(AppHost.waitFor(() -> "新人".contentEquals(tip.getText())));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user, UserAuthUtil.getLoginedUser().getUserName());
		// getSex is true after female was picked.
		assertTrue(UserAuthUtil.getLoginedUser().getSex());
	}
}
