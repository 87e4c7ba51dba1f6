/*
 * Tests password recovery from the login screen. The forget link starts the recovery screen, and
 * the SMS code sent to u2's number is read from the test backend and submitted with a new
 * password. The screen then finishes and opens login, where the old password fails and the new one
 * logs in as u2. A 19x number is also accepted for a code.
 */
package com.calnoren.solos.start;

import android.app.Activity;
import android.content.Intent;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.start.ForgetPasswordActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password is replaced through an SMS code. */
public class ForgetPasswordTest extends AppTestSupport {

	@Test
	public void newPasswordReplacesOld() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());

		// The recovery screen is built from the very intent that the login screen started.
		Activity a = countdown(Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup());
		type(a, R.id.et_1, "13800000002");
		a.findViewById(R.id.btn_1).performClick();
		awaitToast("短信验证码发送成功。");
		type(a, R.id.et_2, backend.lastCode("13800000002"));
		type(a, R.id.et_3, "654321");
		a.findViewById(R.id.btn_2).performClick();
		awaitToast("密码修改成功");
		assertEquals(LoginActivity.class.getName(), nextStarted(a));
		assertTrue(a.isFinishing());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.CMob, "13800000002");
		type(login, R.id.CPwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		awaitToast("账号或密码不正确。");
		// The failed login leaves no user info; the new password then logs in as u2.
		assertNull(Config.USER_INFO);
		login("13800000002", "654321");
		assertEquals("u2", Config.getUserId());

		// a number of a newer range (19x) gets a code too
		a = countdown(Robolectric.buildActivity(ForgetPasswordActivity.class).setup());
		type(a, R.id.et_1, "19900000002");
		a.findViewById(R.id.btn_1).performClick();
		awaitToast("短信验证码发送成功。");
		assertNotNull(backend.lastCode("19900000002"));
	}
}
