/*
 * Registers a new number with an SMS code. A malformed number gets no code, a wrong code is
 * refused, and the right code logs the new user in and opens the main screen. On a second screen
 * an already registered number is refused, and a 17x number gets a code.
 */
package com.calnoren.solos.start;

import android.app.Activity;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.RegisterActivity;
import com.calnoren.solos.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register with an SMS code. */
public class RegisterTest extends AppTestSupport {

	@Test
	public void codeThenRegister() {
		Activity a = countdown(Robolectric.buildActivity(RegisterActivity.class).setup());
		type(a, R.id.et_1, "12345678901");
		a.findViewById(R.id.captcha_btn_1).performClick();
		assertEquals("手机号码格式不正确。", ShadowToast.getTextOfLatestToast());
		// No code is recorded for the rejected number.
		assertNull(backend.lastCode("12345678901"));

		type(a, R.id.et_1, "13900000009");
		a.findViewById(R.id.captcha_btn_1).performClick();
		awaitToast("短信验证码发送成功。");
		String code = backend.lastCode("13900000009");
		// Picks a code surely unlike the real one: 000000, or 111111 when the real code is 000000.
		type(a, R.id.et_2, "000000".equals(code) ? "111111" : "000000");
		type(a, R.id.et_3, "abc123");
		a.findViewById(R.id.register_btn_2).performClick();
		awaitToast("错误的短信验证码。");

		type(a, R.id.et_2, code);
		a.findViewById(R.id.register_btn_2).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Config.USER_INFO != null;
			}
		});
		assertEquals(MainActivity.class.getName(), nextStarted(a));
		assertTrue(a.isFinishing());
		assertEquals("13900000009", Config.USER_INFO.getString("CMob"));

		// an already registered number
		a = countdown(Robolectric.buildActivity(RegisterActivity.class).setup());
		type(a, R.id.et_1, "13800000001");
		// This reuses the code issued for the other number; the toast refuses the number that is
		// already registered.
		type(a, R.id.et_2, code);
		type(a, R.id.et_3, "abc123");
		a.findViewById(R.id.register_btn_2).performClick();
		awaitToast("该账号已经注册。");

		// a number of a newer range (17x) gets a code too
		type(a, R.id.et_1, "17700000009");
		a.findViewById(R.id.captcha_btn_1).performClick();
		awaitToast("短信验证码发送成功。");
		assertNotNull(backend.lastCode("17700000009"));
	}
}
