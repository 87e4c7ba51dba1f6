/*
 * Checks the "my posts" screen reached from the main menu: after eight new posts, it lists only
 * the user's own posts ten at a time and loads more on pull up. Closing it and resuming the paused
 * main screen must show the same post ids the main list had before, even though the DynamicLab
 * singleton held only the user's posts in between.
 */
package com.calnoren.solos.dynamic;

import android.view.View;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.dynamic.DynamicForMeActivity;
import com.calnoren.solos.model.DynamicLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My posts from the menu, a page at a time; leaving them brings the main list back. */
public class DynamicForMeTest extends DynamicTestSupport {

	@Test
	public void onlyMinePagedThenMainListBack() {
		login("13800000001", "123456");
		// Eight new posts make the user's own list longer than one page.
		for (int i = 1; i <= 8; i++) {
			publish("第" + i + "条", R.id.dynamic_publish_tag_0);
		}
		ActivityController<MainActivity> controller = openPosts();
		MainActivity main = controller.get();
		// Taken before leaving, to compare with the list after coming back.
		List<String> mainIds = ids(main);

		// the home button opens the menu (its slide runs on drawn frames, which this host does not draw)
		((View) main.findViewById(R.id.list_dynamic).getParent()).findViewById(R.id.gd_action_bar_home_item).performClick();
		main.findViewById(R.id.menu_dynamic).performClick();
		// Paused as the system would when the next screen covers it.
		controller.pause();
		ActivityController<DynamicForMeActivity> mine = Robolectric.buildActivity(DynamicForMeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		DynamicForMeActivity me = mine.get();
		awaitIds(me, 10);
		// After the eight new posts come the user's older posts, the last two on the first page
		// being d01 and d06.
		assertEquals(Arrays.asList("d01", "d06"), ids(me).subList(8, 10));
		assertTrue(texts(me.findViewById(R.id.gd_action_bar)).contains("我的动态"));

		PullToRefreshListView list = (PullToRefreshListView) me.findViewById(R.id.list_dynamic);
		pull(list, true);
		awaitIds(me, 11);
		assertEquals("d11", ids(me).get(10));
		// Each post in the shared lab belongs to u1 while this screen is showing.
		for (DynamicLab.Dynamic d : DynamicLab.getInstance(me).getDynamics()) {
			assertEquals("u1", d.getCUserId());
		}

		me.findViewById(R.id.gd_action_bar_home_item).performClick();
		assertTrue(me.isFinishing());
		// The closed screen is torn down before the main screen resumes, in the order the system
		// uses.
		mine.pause().stop().destroy();
		controller.resume();
		settle();
		assertEquals(mainIds, ids(main));
		// The main list keeps the newest post first, the eighth published.
		assertEquals("第8条", texts(row((PullToRefreshListView) main.findViewById(R.id.list_dynamic), 0)).get(2));
	}
}
