/*
 * Tests the settings screen opened from the main menu: changing the password, rebinding the
 * account to another mobile through an SMS code, chat settings and the update check. Each action
 * is submitted with a button and judged by the toast it shows, and ShadowToast is reset first so
 * that only a toast from that submit counts. The SMS code is read back from the test backend by
 * number. Later logins show which number and password the server now accepts.
 */
package com.calnoren.solos.slide;

import android.app.Activity;
import android.widget.Button;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestSupport {

	/** Logs in and opens the settings from the menu. */
	private Activity settings(String mobile, String password) throws Exception {
		login(mobile, password);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_setting).performClick();
		return next(main);
	}

	private static Activity open(Activity settings, int item) throws Exception {
		settings.findViewById(item).performClick();
		return next(settings);
	}

	/** Opens the rebind screen, which counts down once a code is asked for. */
	private Activity binding(Activity settings) {
		settings.findViewById(R.id.binding_cob).performClick();
		return countdown(nextController(settings));
	}

	/** Submits with btn; then expects the toast. */
	private static void submit(Activity a, int btn, String toast) {
		// Clearing earlier toasts means awaitToast can only match a toast shown by this submit.
		ShadowToast.reset();
		a.findViewById(btn).performClick();
		awaitToast(toast);
	}

	private void loginFails(String mobile, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.CMob, mobile);
		type(login, R.id.CPwd, password);
		submit(login, R.id.login_btn, "账号或密码不正确。");
	}

	private void relogin(String mobile, String password) {
		// Clearing the user info first proves that this login, not an earlier one, filled in the
		// nickname.
		Config.USER_INFO = null;
		login(mobile, password);
		assertEquals("张伟", Config.getNickName());
	}

	private void changePassword(Activity a, String old, String new1, String new2, String toast) {
		type(a, R.id.et_1, old);
		type(a, R.id.et_2, new1);
		type(a, R.id.et_3, new2);
		submit(a, R.id.btn_1, toast);
	}

	private void rebind(Activity a, String mobile, String code, String toast) {
		type(a, R.id.et_1, mobile);
		type(a, R.id.et_2, code);
		submit(a, R.id.btn_2, toast);
	}

	private String requestCode(Activity a, String mobile) {
		type(a, R.id.et_1, mobile);
		submit(a, R.id.btn_1, "短信验证码发送成功。");
		// Returns the code the test backend recorded for the number, which the test types in as a
		// user would type the SMS code.
		return backend.lastCode(mobile);
	}

	@Test
	public void passwordAndMobile() throws Exception {
		Activity settings = settings("13800000001", "123456");
		Activity pwd = open(settings, R.id.amend_password);
		// A wrong old password is refused. The right one then changes the password and sends the
		// user to the login screen.
		changePassword(pwd, "111111", "654321", "654321", "旧密码不正确");
		changePassword(pwd, "123456", "654321", "654321", "密码修改成功");
		assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
		// After the change, the old password fails and the new one logs in.
		loginFails("13800000001", "123456");
		relogin("13800000001", "654321");

		Activity bind = binding(settings);
		// Rebinding to the current number is refused even with a code typed.
		rebind(bind, "13800000001", "123456", "新的手机号与旧的手机号一致");
		rebind(bind, "13900000009", requestCode(bind, "13900000009"), "换绑手机号成功");
		// Success closes the rebind screen. After that, the old number no longer logs in and the
		// new number with the new password does.
		assertTrue(bind.isFinishing());
		loginFails("13800000001", "654321");
		relogin("13900000009", "654321");
	}

	@Test
	public void chatSettingsAndUpdate() throws Exception {
		Activity settings = settings("13800000001", "123456");
		assertTrue(texts(open(settings, R.id.chat_setting).findViewById(R.id.gd_action_bar)).contains("聊天设置"));

		// The update check runs from the settings screen itself and reports that no newer version
		// exists.
		submit(settings, R.id.update, "当前已是最新版本");
	}

	@Test
	public void passwordAndCodeChecks() throws Exception {
		Activity settings = settings("13800000001", "123456");
		Activity pwd = open(settings, R.id.amend_password);
		// Each attempt fails on its own rule, in turn: empty old password, a 13-character new
		// password over the 12 limit, repeats that differ, and a new password equal to the old
		// one.
		changePassword(pwd, "", "654321", "654321", "请输入旧密码。");
		changePassword(pwd, "123456", "1234567890123", "1234567890123", "新密码不大于12位。");
		changePassword(pwd, "123456", "654321", "654322", "两次密码不相同。");
		changePassword(pwd, "123456", "123456", "123456", "新密码不能和旧密码一样");

		Activity bind = binding(settings);
		type(bind, R.id.et_1, "12345678901");
		// A 12x number fails the format check, and no code is stored for it.
		submit(bind, R.id.btn_1, "手机号码格式不正确。");
		assertNull(backend.lastCode("12345678901"));
		// A ten-digit number and then a five-digit code each fail a length check.
		rebind(bind, "1390000000", "123456", "手机号不小于11位。");
		rebind(bind, "13900000009", "12345", "验证码不小于6位。");
		String code = requestCode(bind, "13900000009");
		// a wrong code is refused (the screen shows nothing for it); the right one then binds
		ShadowToast.reset();
		// Picks a code that surely differs from the real one: 000000, or 111111 when the real code
		// is 000000.
		type(bind, R.id.et_2, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.btn_2).performClick();
		settle();
		// No toast is expected here, so the test runs queued work instead and checks that the
		// screen stays open.
		assertFalse(bind.isFinishing());
		rebind(bind, "13900000009", code, "换绑手机号成功");
	}

	private static int seconds(Button b) {
		// Reads the countdown label as a number, so "57秒" gives 57.
		return Integer.parseInt(b.getText().toString().replace("秒", ""));
	}

	@Test
	public void newPrefixAndTwoTaps() throws Exception {
		Activity settings = settings("13800000001", "123456");
		settings.findViewById(R.id.binding_cob).performClick();
		ActivityController<? extends Activity> screen = nextController(settings);
		Activity bind = screen.get();
		// a 17x number gets a code; two taps before the reply count down one second a second
		type(bind, R.id.et_1, "17012345678");
		final Button send = (Button) bind.findViewById(R.id.btn_1);
		// Two taps before the reply must still give one countdown, not two ticking at once.
		send.performClick();
		send.performClick();
		awaitToast("短信验证码发送成功。");
		settle();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return send.getText().toString().endsWith("秒");
			}
		});
		int first = seconds(send);
		long t = System.currentTimeMillis();
		Thread.sleep(4000);
		shadowOf(getMainLooper()).idle();
		// The drop may be at most the whole seconds elapsed plus 2. After 4 s, a label that
		// started at 60 must read 54 or more, while a doubled countdown would be near 52.
		assertTrue(first - seconds(send) <= (System.currentTimeMillis() - t) / 1000 + 2);
		rebind(bind, "17012345678", backend.lastCode("17012345678"), "换绑手机号成功");
		// the countdown stops with the screen
		screen.destroy();
		shadowOf(getMainLooper()).idle();
		// The label is captured after destroy and must be unchanged 1.5 s later, which is longer
		// than one tick.
		String shown = send.getText().toString();
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idle();
		assertEquals(shown, send.getText().toString());
	}
}
