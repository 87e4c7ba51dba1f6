/*
 * Checks the team ranking and my teams. The first test reads names from the TeamLab singleton
 * rather than from the screen, so the counts include rows that are off screen. It expects a first
 * page of ten, fourteen after one pull up, no more after a second pull, and ten again after a pull
 * down. The second test asks the adapter to redraw the first row as the tenth, to check that the
 * star count follows the team. names collects the singleton's team names in order.
 */
package com.calnoren.solos.team;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamActivity;
import com.calnoren.solos.model.TeamLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RankingTest extends TeamTestSupport {

	/** The ranking pages by pulling up and starts over by pulling down; my teams come from the menu. */
	@Test
	@Config(qualifiers = "h2400dp")
	public void rankingPagesAndMyTeams() {
		login("13800000001", "123456");
		Activity ranking = Robolectric.buildActivity(TeamActivity.class).setup().get();
		settle();
		PullToRefreshListView list = (PullToRefreshListView) ranking.findViewById(R.id.list_order);
		assertNotNull(find(list.getRootView(), "战队排名"));
		// The first page holds ten teams and the second holds four, giving the fourteen counted
		// after the first pull up.
		assertEquals(10, names(ranking).size());
		assertEquals(Arrays.asList("1", "雷霆战队", "雷霆出击，所向披靡", "飞跃运动", "2", "猛龙战队"),
				texts(list).subList(0, 6));
		pull(list, true);
		assertEquals("飞虎战队", names(ranking).get(13));
		pull(list, true);
		awaitToast("没有更多排名");
		assertEquals(14, names(ranking).size());
		// Pulling down starts over, so the list drops back to the first page of ten.
		pull(list, false);
		assertEquals(10, names(ranking).size());

		Activity mine = myTeams();
		assertNotNull(find(mine.getWindow().getDecorView(), "我的战队"));
		// After myTeams the singleton holds my three teams instead of the ranking, because it
		// keeps whichever list was loaded last.
		assertEquals(Arrays.asList("雷霆战队", "猛龙战队", "苍狼战队"), names(mine));
		assertNotNull(find(mine.findViewById(R.id.list_order), "苍狼战队"));
		assertNull(find(mine.getWindow().getDecorView(), "飓风战队"));
	}

	/** A row reused while scrolling, from a level 5 team to a level 2 team, shows two stars. */
	@Test
	public void reusedRowShowsItsOwnLevel() {
		login("13800000001", "123456");
		Activity ranking = Robolectric.buildActivity(TeamActivity.class).setup().get();
		settle();
		ListView lv = ((PullToRefreshListView) ranking.findViewById(R.id.list_order)).getRefreshableView();
		int first = lv.getHeaderViewsCount();
		assertEquals("雷霆战队", ((TeamLab.Team) lv.getItemAtPosition(first)).getCCnm());
		assertEquals("极速战队", ((TeamLab.Team) lv.getItemAtPosition(first + 9)).getCCnm());
		// The row built for the first team, level 5, is passed as the recycled view for the tenth,
		// level 2; stars left over from the first team would give 5 instead of 2.
		View row = lv.getAdapter().getView(first + 9, lv.getAdapter().getView(first, null, lv), lv);
		assertEquals(2, stars(row.findViewById(R.id.team_level)));
	}

	/**
	 * The result depends on the screen opened most recently, since TeamLab.getInstance holds the
	 * last list loaded.
	 */
	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		for (TeamLab.Team t : TeamLab.getInstance(a).getTeams()) {
			out.add(t.getCCnm());
		}
		return out;
	}
}
