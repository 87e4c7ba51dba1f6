/*
 * Drives the open-match flow in Robolectric against the seeded backend: the match list, a match's
 * detail, the team picker that accepts it, and the result that accepting produces.
 * listDetailAndAccept reaches each screen from the one before it in a single session. It then
 * checks that the accepted match has left the open list and appears in my results with my team on
 * the blue side. acceptAfterRecreation opens the picker directly with a team id and a match id as
 * extras, and checks that accepting still works after the activity is rebuilt.
 */
package com.calnoren.solos.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.MatchActivity;
import com.calnoren.solos.activity.team.TeamMatchForMyTeamActivity;
import com.calnoren.solos.fragment.team.TeamMatchForMyTeamFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MatchTest extends TeamTestSupport {

	/** The open matches page; a detail shows the publisher; accepting with my team fills the blue side. */
	@Test
	@Config(qualifiers = "h2400dp")
	public void listDetailAndAccept() {
		login("13800000001", "123456");
		Activity list = Robolectric.buildActivity(MatchActivity.class).setup().get();
		settle();
		PullToRefreshListView matches = (PullToRefreshListView) list.findViewById(R.id.list_match);
		List<String> rows = texts(matches.getRefreshableView());
		// The first eight texts form one row, publisher first; the fee is shown as 50.0, a
		// floating-point value, not 50.
		assertEquals(Arrays.asList("猛龙战队", "5V5", "福田体育中心", "06-01 19:00", "06-01 21:00", "50.0",
				"欢迎各路高手前来挑战", "飓风战队"), rows.subList(0, 8));
		assertTrue(rows.containsAll(Arrays.asList("闪电战队", "3V3", "3V3斗牛")));
		// Pulling up asks for the next page; the seeded data has no more open matches, so the
		// no-more toast follows.
		pull(matches, true);
		awaitToast("没有更多赛事");

		clickRow(matches, "飓风战队");
		Activity detail = next(list);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("比赛详情", "飓风战队", "3", "24",
				"2030-06-08\n15:00", "2030-06-08\n17:00", "5V5", "南山篮球馆", "免费", "友谊赛，重在参与", "我要应战")));
		detail.findViewById(R.id.team_match_detail_resp).performClick();
		Activity pick = next(detail);
		assertTrue(pick instanceof TeamMatchForMyTeamActivity);
		settle();
		// the teams I captain
		assertEquals(Arrays.asList("雷霆战队", "雷霆出击，所向披靡", "苍狼战队", "苍狼出击，所向披靡"), texts(pick.findViewById(R.id.list_team)));
		pick.findViewById(R.id.team_match_ensure).performClick();
		// Confirming before a row is chosen is refused with a toast, and the picker stays usable
		// for the next click.
		awaitToast("请选择要应战的战队");
		clickRow(pick.findViewById(R.id.list_team), "雷霆战队");
		pick.findViewById(R.id.team_match_ensure).performClick();
		awaitToast("应战成功");

		// Pulling down reloads from the start on the same list activity; the accepted match is no
		// longer open, so its publisher's row is gone.
		pull(matches, false);
		assertNull(find(matches, "飓风战队"));
		Activity results = myResults();
		clickRow(results.findViewById(R.id.list_match), "飓风战队");
		View both = next(results).getWindow().getDecorView();
		// The publisher fills the red side and the team that accepted fills the blue side.
		assertEquals("飓风战队", text(both, R.id.team_match_result_detail_red_nme));
		assertEquals("雷霆战队", text(both, R.id.team_match_result_detail_blue_nme));
		assertEquals("1", text(both, R.id.team_match_result_detail_blue_order));
	}

	/** The team picker, rebuilt by the system, still accepts the match it was opened for. */
	@Test
	public void acceptAfterRecreation() {
		login("13800000001", "123456");
		// The extras are the ones the detail screen would pass; the success toast after the
		// rebuild shows both ids were kept.
		ActivityController<? extends Activity> c = start(new Intent(RuntimeEnvironment.getApplication(), TeamMatchForMyTeamActivity.class)
				.putExtra(TeamMatchForMyTeamFragment.EXTRA_TEAM_ID, "t03").putExtra(TeamMatchForMyTeamFragment.EXTRA_MATCH_ID, "m02"));
		recreateAndPick(c, "雷霆战队");
		awaitToast("应战成功");
	}
}
