/*
 * Tests viewing and editing u1's profile, moving between screens as the system would. openProfile
 * logs in, opens the profile from the main menu and stops the main screen. edit opens the editor
 * from the profile and stops the profile. save taps done, destroys the editor, waits for the
 * stored nickname to change and then restarts the profile. The controllers are kept in fields, so
 * the helpers must run in that order: openProfile, then edit, then save.
 */
package com.calnoren.solos.slide;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestSupport {

	/**
	 * The controllers shared by the helpers: openProfile sets main and profile, and edit sets
	 * editor. save later uses both editor and profile.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<? extends Activity> profile, editor;

	/** Logs in as u1 and opens the profile from the menu. */
	private void openProfile() throws Exception {
		login("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.menu_nickname).performClick();
		profile = nextController(main.get());
		// Stopping main as the profile covers it lets a test restart it later and check that the
		// menu shows the new nickname.
		main.pause().stop();
	}

	private void awaitProfile(final String... shown) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once every wanted text appears somewhere in the profile's view tree.
				// Order and extra texts do not matter.
				return texts(profile.get().getWindow().getDecorView()).containsAll(Arrays.asList(shown));
			}
		});
	}

	/** Opens the edit screen from the profile, once it has loaded. */
	private Activity edit() throws Exception {
		find(profile.get().getWindow().getDecorView(), "编辑").performClick();
		editor = nextController(profile.get());
		final Activity edit = editor.get();
		profile.pause().stop();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The editor fills its fields asynchronously; a non-empty name field marks that
				// its data has arrived.
				return ((TextView) edit.findViewById(R.id.name_tv)).getText().length() > 0;
			}
		});
		return edit;
	}

	private static String pickBirthday(Activity edit, int year, int month, int day) {
		edit.findViewById(R.id.birthday_ll).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker must not offer a day after now, so its max date is checked before a date is
		// set.
		assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
		// The month is zero-based, as in DatePicker, so 1995, 4, 20 shows as 1995-05-20.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return ((TextView) edit.findViewById(R.id.birthday_tv)).getText().toString();
	}

	/** Saves as the user does: the screen closes at once and is gone when the reply arrives. */
	private void save(Activity edit, final String nickName) {
		find(edit.getWindow().getDecorView(), "完成").performClick();
		// The editor finishes as soon as done is tapped, before the server replies. Destroying it
		// through the controller means the reply arrives after the screen is gone.
		assertTrue(edit.isFinishing());
		editor.pause().stop().destroy();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return nickName.equals(Config.getNickName());
			}
		});
		// Brings the profile back to the foreground so it shows the saved values.
		profile.restart().resume();
	}

	@Test
	public void editShowsInProfileAndMenu() throws Exception {
		openProfile();
		// These are u1's stored values before any edit.
		awaitProfile("张伟", "男", "1990-03-12", "篮球是我的生活", "篮球");

		Activity edit = edit();
		((EditText) edit.findViewById(R.id.name_tv)).setText("小张");
		edit.findViewById(R.id.sex_woman).performClick();
		assertEquals("1995-05-20", pickBirthday(edit, 1995, 4, 20));
		((EditText) edit.findViewById(R.id.signature_tv)).setText("天天打球");
		edit.findViewById(R.id.football_tv).performClick();
		edit.findViewById(R.id.golf_tv).performClick();
		save(edit, "小张");

		// the saved 篮球 stays picked through an edit of the other fields
		awaitProfile("小张", "女", "1995-05-20", "天天打球", "篮球、足球、高尔夫球");
		// Restarting the stopped main screen must refresh its menu nickname.
		main.restart().resume();
		assertEquals("小张", ((TextView) main.get().findViewById(R.id.menu_nickname)).getText().toString());
	}

	@Test
	public void hobbySexAndBirthdayRules() throws Exception {
		openProfile();
		awaitProfile("张伟");
		Activity edit = edit();
		// the saved 篮球 tapped off is dropped; a sport clicked twice is off again; the last sex
		// clicked counts; a future day becomes today
		edit.findViewById(R.id.Basketball_tv).performClick();
		edit.findViewById(R.id.volleyball_tv).performClick();
		edit.findViewById(R.id.volleyball_tv).performClick();
		edit.findViewById(R.id.badminton_tv).performClick();
		edit.findViewById(R.id.sex_woman).performClick();
		edit.findViewById(R.id.sex_man).performClick();
		((EditText) edit.findViewById(R.id.name_tv)).setText("张大伟");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Picking 2099-01-01 (month 0 is January) comes back as today's date in yyyy-MM-dd form.
		assertEquals(today, pickBirthday(edit, 2099, 0, 1));
		save(edit, "张大伟");
		// Only badminton is left as a hobby, and the sex is male.
		awaitProfile("男", today, "羽毛球");
	}

	@Test
	public void saveWhenSessionLost() throws Exception {
		openProfile();
		awaitProfile("张伟");
		Activity edit = edit();
		// the server restarts and forgets the session; its answer comes once the editor is gone
		backend.stop();
		// A fresh backend on the same port holds no session for the token the app still uses.
		backend = Backend.start(8088);
		find(edit.getWindow().getDecorView(), "完成").performClick();
		editor.pause().stop().destroy();
		settle();
		// The reply to the lost session clears the user info, and the editor starts the login
		// screen even though it was already destroyed.
		assertNull(Config.USER_INFO);
		assertEquals(LoginActivity.class.getName(), nextStarted(edit));
	}
}
