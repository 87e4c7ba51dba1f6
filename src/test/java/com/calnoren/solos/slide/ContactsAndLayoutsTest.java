/*
 * Robolectric tests that drive the app's screens in-process. One logs in, taps the contacts entry
 * of the main menu and checks the entries of the opened contact list. The other builds three
 * screens that only show a layout, and checks that each is registered in the manifest and that its
 * layout holds the expected view.
 */
package com.calnoren.solos.slide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.widget.ListView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.act_1;
import com.calnoren.solos.activity.slide.ActSS_game_result;
import com.calnoren.solos.activity.slide.ActSS_indent_details;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ContactsAndLayoutsTest extends AppTestSupport {

	@Test
	public void contactsFromMenu() throws Exception {
		login("13800000001", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_contact).performClick();
		Activity contacts = next(main);
		settle();
		ListView list = (ListView) contacts.findViewById(R.id.contact_list);
		List<String> names = texts(list);
		// Sorting removes any dependence on the order the adapter lists the entries in. The
		// expected list is given already sorted, since 机 < 申 < 群 by char value.
		Collections.sort(names);
		assertEquals(Arrays.asList("机器人", "申请与通知", "群聊"), names);
	}

	@Test
	public void layoutOnlyScreens() throws Exception {
		// Each row pairs an activity class with a view id that its layout must contain. The loop
		// casts s[0] and s[1] back to their types.
		Object[][] screens = { { act_1.class, R.id.golf_tv }, { ActSS_game_result.class, R.id.team_match_result_detail_enter },
				{ ActSS_indent_details.class, R.id.site_detail_tm } };
		for (Object[] s : screens) {
			// asSubclass throws ClassCastException at once if a row names a class that is not an
			// Activity.
			Class<? extends Activity> cls = ((Class<?>) s[0]).asSubclass(Activity.class);
			// registered in the manifest, so the system can start it
			Context app = RuntimeEnvironment.getApplication();
			assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0));
			Activity a = Robolectric.buildActivity(cls).setup().get();
			assertNotNull(cls.getName(), a.findViewById((Integer) s[1]));
		}
	}
}
