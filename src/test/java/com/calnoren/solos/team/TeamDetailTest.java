/*
 * Opens a team's detail from the ranking as a user outside that team. It checks the team's texts,
 * its three member views and its one photo, which opens in an image viewer with a single page.
 * Applying to join shows a sent toast. After logging in as the team's captain, the application
 * appears among the notices.
 */
package com.calnoren.solos.team;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.SimpleImageActivity;
import com.calnoren.solos.activity.team.TeamActivity;
import com.calnoren.solos.activity.team.TeamDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TeamDetailTest extends TeamTestSupport {

	/** A team opened from the ranking shows itself, its members and photos; join reaches the captain. */
	@Test
	public void detailPhotoAndJoin() {
		login("13800000006", "123456");
		Activity ranking = Robolectric.buildActivity(TeamActivity.class).setup().get();
		settle();
		clickRow(ranking.findViewById(R.id.list_order), "猛龙战队");
		Activity detail = next(ranking);
		assertTrue(detail instanceof TeamDetailActivity);
		settle();
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("猛龙战队", "2", "27",
				"南山篮球馆", "深圳市南山区南山路17号", "猛龙出击，所向披靡", "申请加入", "发起挑战")));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.team_detail_member)).getChildCount());

		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.team_detail_img_contain);
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).performClick();
		Activity viewer = next(detail);
		assertTrue(viewer instanceof SimpleImageActivity);
		// The pager sits somewhere under the fragment container, so first searches depth first for
		// it.
		ViewPager pager = first(viewer.findViewById(R.id.fragment_container), ViewPager.class);
		assertEquals(1, pager.getAdapter().getCount());

		detail.findViewById(R.id.team_detail_injoin).performClick();
		awaitToast("申请己发送，请等待对方验证通过");

		// relogin clears the stored user before logging in, so the notices loaded next belong to
		// the captain.
		relogin("13800000002"); // 李娜 captains 猛龙战队
		View notice = find(notices().getWindow().getDecorView(), "赵磊申请加入战队猛龙战队");
		assertNotNull(notice);
	}
}
