package com.calnoren.solos.team;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.team.MatchActivity;
import com.calnoren.solos.activity.team.TeamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamTabTest extends TeamTestSupport {

	/** The team tab of the main screen shows banners, the hot match and the hot teams. */
	@Test
	public void teamTabShowsBannersHotMatchAndTeams() {
		login("13800000001", "123456");
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_team).performClick();
		// Switching tabs triggers the tab's loads, so settle runs before its texts are read.
		settle();
		List<String> shown = texts(main.findViewById(R.id.main_content));
		// the soonest open match m01 (t02 猛龙战队, 5V5, fee 50) and the top three teams
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("猛龙战队", "5V5", "福田体育中心",
				"06-01 19:00", "06-01 21:00", "50", "雷霆战队", "飓风战队")));
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.team_order_contain);
		assertEquals(5, rows.getChildCount()); // three teams with spacers between them
		// Children 0 and 4 are the first and third teams, with 5 and 4 stars.
		assertEquals(5, stars(rows.getChildAt(0).findViewById(R.id.team_order_level)));
		assertEquals(4, stars(rows.getChildAt(4).findViewById(R.id.team_order_level)));

		// three banners, padded with a copy at each end; the wheel turns every 5 s and loops
		ViewPager pager = first(main.findViewById(R.id.fragment_cycle_viewpager_content), ViewPager.class);
		// Three banners plus two copies: real pages sit at 1-3, with the copies at 0 and 4.
		assertEquals(5, pager.getAdapter().getCount());
		// It starts on 1, the first real banner, since 0 is the copy of the last.
		assertEquals(1, pager.getCurrentItem());
		int[] expected = { 2, 3, 4, 2 }; // 4 is the copy of the first page; the next turn goes on to the second
		for (int page : expected) {
			// Each 5 s step turns the wheel exactly one page.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(page, pager.getCurrentItem());
		}

		main.findViewById(R.id.team_hot_match).performClick();
		// Only the started intent is checked; that screen is not run.
		assertEquals(MatchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.team_hot_order).performClick();
		assertEquals(TeamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no banners from the server, the carousel holds the placeholder once, padded at each end. */
	@Test
	public void placeholderBannerOnceWithoutServer() {
		login("13800000001", "123456");
		// The backend is stopped before the main screen is built, so the banner request fails.
		backend.stop();
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_team).performClick();
		settle();
		ViewPager pager = first(main.findViewById(R.id.fragment_cycle_viewpager_content), ViewPager.class);
		// One placeholder plus a copy at each end gives 3.
		assertEquals(3, pager.getAdapter().getCount());
	}

}
