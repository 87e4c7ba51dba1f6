package com.calnoren.solos.model;

import android.app.Activity;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A reply saying the token is invalid (1003) or expired (1004) ends the session and goes back to login. */
public class BaseModelTest extends AppTestSupport {

	@Test
	public void invalidOrExpiredTokenClearsSessionAndOpensLogin() throws Exception {
		login("13800000001", "123456");
		// the server forgets its sessions: the main screen's first request is answered 1003
		backend.stop();
		backend = Backend.start(8088);
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen finishes once the 1003 reply comes back.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		assertEquals(LoginActivity.class.getName(), nextStarted(main));
		// The token, the user and its saved copy are all three cleared.
		assertEquals("", Config.TOKEN);
		assertNull(Config.USER_INFO);
		assertEquals("", PrefUtil.getInstance(main).get("user_info"));

		// Logs in again, because the first half cleared the session.
		login("13800000001", "123456");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Building the model from a reply body handles its status at once; no request is made.
		BaseModel model = new BaseModel("{\"status\":\"1004\",\"message\":\"登录已过期\"}", screen);
		assertEquals("1004", model.getStatusCode());
		assertTrue(screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(screen));
		assertNull(Config.USER_INFO);
		assertEquals("", PrefUtil.getInstance(screen).get("user_info"));

		// an empty reply reads as no status; an expiry seen with the application's context opens login too
		assertNull(new BaseModel("", screen).getStatusCode());
		login("13800000001", "123456");
		// An application context has no screen to finish, yet login is still started.
		new BaseModel("{\"status\":\"1003\",\"message\":\"登录已失效\"}", screen.getApplicationContext());
		assertEquals(LoginActivity.class.getName(), nextStarted(screen));
		assertNull(Config.USER_INFO);
	}
}
