/*
 * Without a session, the launcher shows the login or register choice, and each button starts its
 * screen. After one real login, every fresh launcher start finishes itself, hides the choice and
 * starts the main screen. This holds across the three passes of the loop, while Config.TOKEN and
 * the user id are restored from what was saved.
 */
package com.calnoren.solos.start;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LauncherActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.activity.start.RegisterActivity;
import com.calnoren.solos.common.Config;
import com.easemob.chatuidemo.DemoApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher offers login and register without a saved session and opens the main screen with one. */
public class LauncherTest extends AppTestSupport {

	@Test
	public void choiceWithoutSessionMainWithSavedSession() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.login_or_register).getVisibility());
		launcher.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(launcher));
		launcher.findViewById(R.id.register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(launcher));

		login("13800000001", "123456");
		// Keeps the token of the real login, which each later start must restore.
		String token = Config.TOKEN;
		// a new start, with the chat still signed in, then signed out, then signed out without network:
		// only the saved session is left
		for (int i = 0; i < 3; i++) {
			// Clearing the in-memory token and user info leaves only saved data to restore them
			// from.
			Config.TOKEN = "";
			Config.USER_INFO = null;
			if (i >= 1) {
				// From the second pass on, the chat session is logged out too.
				DemoApplication.getInstance().logout(null);
			}
			if (i == 2) {
				// On the third pass there is also no active network.
				shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), nextStarted(launcher));
			assertTrue(launcher.isFinishing());
			// The choice panel stays hidden when a session is found.
			assertEquals(View.GONE, launcher.findViewById(R.id.login_or_register).getVisibility());
			assertEquals(token, Config.TOKEN);
			assertEquals("u1", Config.getUserId());
		}
	}
}
