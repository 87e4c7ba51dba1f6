/*
 * Drives the login screen through a missing mobile, a blank password, a wrong password and the
 * right one. Empty or blank input is rejected at once with a toast, and no user info gets set. The
 * server refuses the wrong password. The right one sets the user info, starts the main screen
 * once, finishes login and saves the session, including its token, in preferences.
 */
package com.calnoren.solos.start;

import android.app.Activity;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in. */
public class LoginTest extends AppTestSupport {

	@Test
	public void blankWrongAndRightPassword() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.CPwd, "123456");
		a.findViewById(R.id.login_btn).performClick();
		// This check runs at once on click, so the latest toast is read without waiting.
		assertEquals("请输入登录手机账号。", ShadowToast.getTextOfLatestToast());
		type(a, R.id.CMob, "13800000001");
		// A password of two spaces counts as no password.
		type(a, R.id.CPwd, "  ");
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码。", ShadowToast.getTextOfLatestToast());
		// Running queued work confirms that neither rejected attempt logged in.
		settle();
		assertNull(Config.USER_INFO);

		type(a, R.id.CPwd, "654321");
		a.findViewById(R.id.login_btn).performClick();
		awaitToast("账号或密码不正确。");
		assertNull(Config.USER_INFO);

		type(a, R.id.CPwd, "123456");
		a.findViewById(R.id.login_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Config.USER_INFO != null;
			}
		});
		assertEquals(MainActivity.class.getName(), nextStarted(a));
		assertTrue(a.isFinishing());
		assertEquals("张伟", Config.getNickName());
		assertTrue(PrefUtil.getInstance(a).get("user_info").contains(Config.TOKEN));
		// the main screen opens once, and the typed password is not kept on the device
		assertNull(nextStarted(a));
		assertFalse(PrefUtil.getInstance(a).get("user_info").contains("\"123456\""));
	}
}
