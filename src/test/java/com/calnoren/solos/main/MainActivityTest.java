/*
 * Drives the main screen end to end after a login. It switches to each of the three tabs and
 * checks that only the fragment with the matching tag is visible, then opens and closes the slide
 * menu from that tab's action bar. Next it opens each menu entry and checks the started screen's
 * title. Finally it exits from settings, the last screen opened, and checks that a fresh launcher
 * shows the login choice. The drawer only advances while it is drawn, so slide renders it
 * repeatedly as the main looper idles.
 */
package com.calnoren.solos.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LauncherActivity;
import com.calnoren.solos.fragment.team.TeamFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, slide menu and logout. */
public class MainActivityTest extends AppTestSupport {

	@Test
	public void tabsMenuAndExit() {
		login("13800000001", "123456");
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		FragmentManager fm = main.getSupportFragmentManager();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
		View menu = main.findViewById(R.id.main_menu);
		int[] tabs = { R.id.main_tab_site, R.id.main_tab_team, R.id.main_tab_dynamic };
		String[] tags = { "site", "team", "dynamic" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle();
			for (int j = 0; j < tags.length; j++) {
				Fragment tab = fm.findFragmentByTag(tags[j]);
				// Tab i must be the only visible fragment. A tag that was never added counts as
				// not visible, because a null fragment makes the right-hand side false.
				assertEquals(i == j, tab != null && tab.isVisible());
			}
			// the home button of each tab's action bar opens the slide menu
			fm.findFragmentByTag(tags[i]).getView().findViewById(R.id.gd_action_bar_home_item).performClick();
			// performClick and closeDrawer only start the animation, so the drawer must be drawn
			// through it before its open state changes.
			slide(drawer);
			assertTrue(drawer.isDrawerOpen(menu));
			drawer.closeDrawer(menu);
			slide(drawer);
			assertFalse(drawer.isDrawerOpen(menu));
		}
		// The menu's nickname comes from the account logged in above.
		assertEquals("张伟", ((TextView) main.findViewById(R.id.menu_nickname)).getText().toString());

		// each menu entry opens its screen
		int[] entries = { R.id.menu_nickname, R.id.menu_order, R.id.menu_team, R.id.menu_match, R.id.menu_dynamic,
				R.id.menu_message, R.id.menu_contact, R.id.menu_setting };
		String[] titles = { "个人资料", "订单管理", "我的战队", "我的战绩", "我的动态", "通知中心", "通讯录", "设置" };
		// After the loop this holds the last entry's screen, which is settings, and the exit
		// button is looked up there.
		Activity screen = null;
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			screen = start(intent).get();
			settle();
			// The first text under the screen's window is its title bar, so the title is compared
			// against the same index as the entry.
			assertEquals(titles[i], texts(screen.getWindow().getDecorView()).get(0));
			// Index 2 is the team entry, which also passes a method name to the team screen
			// through its intent.
			if (i == 2) {
				assertEquals("showTeamList", intent.getStringExtra(TeamFragment.EXTRA_METHOD));
			}
		}

		// Settings -> exit: the settings and the main screen close, the next start asks to log in again
		screen.findViewById(R.id.exit).performClick();
		settle();
		assertTrue(screen.isFinishing());
		assertTrue(main.isFinishing());
		// A launcher built after exit must stay open and show the login/register choice, which
		// shows the session is gone.
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.login_or_register).getVisibility());
		assertFalse(launcher.isFinishing());
	}

	/** The drawer moves only as it is drawn: draws it frame by frame until it settles. */
	private static void slide(View drawer) {
		View root = drawer.getRootView();
		// The bitmap takes the drawer's laid-out size, so this needs a screen that has already
		// been set up.
		Bitmap bitmap = Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888);
		// 50 rounds of 20 ms give one simulated second, with a frame drawn after each step so the
		// drawer can move.
		for (int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(new Canvas(bitmap));
		}
	}
}
