package com.calnoren.solos.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamEditActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TeamEditTest extends TeamTestSupport {

	/** A new team is listed under my teams with me as captain; editing renames it; a blank name is refused. */
	@Test
	public void createEditAndBlankName() {
		login("13800000006", "123456");
		Activity mine = myTeams();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.list_order);
		// This user starts with no teams, so the new team will be the only row.
		assertTrue(texts(list.getRefreshableView()).isEmpty());
		ViewGroup bar = (ViewGroup) mine.findViewById(R.id.gd_action_bar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Activity edit = next(mine);
		assertNotNull(find(edit.getWindow().getDecorView(), "创建战队"));
		((EditText) edit.findViewById(R.id.team_edit_nme)).setText("  ");
		edit.findViewById(R.id.team_edit_save).performClick();
		awaitToast("请输入战队名称");
		assertFalse(edit.isFinishing());
		save(edit, "旋律战队", "以球会友", "深圳市福田区");

		// The my-teams list opened before creating is still held, and pulling down reloads it, so
		// the new team appears without reopening the screen.
		pull(list, false);
		// The row starts with 15, the place after the fourteen seeded teams.
		assertEquals(Arrays.asList("15", "旋律战队", "以球会友"), texts(list.getRefreshableView()));
		clickRow(list, "旋律战队");
		Activity detail = next(mine);
		settle();
		// I am its captain: editing is offered instead of join and challenge
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("旋律战队", "深圳市福田区", "编辑战队资料")));
		assertEquals(View.GONE, detail.findViewById(R.id.team_detail_btn_contain).getVisibility());
		// A new team has a single member, the user who created it.
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.team_detail_member)).getChildCount());

		detail.findViewById(R.id.team_detail_update).performClick();
		edit = next(detail);
		assertTrue(edit instanceof TeamEditActivity);
		// On reopening, the screen's title changes from 创建战队 to 编辑战队, and the fields hold the
		// saved values.
		assertEquals(Arrays.asList("编辑战队", "旋律战队", "以球会友", "深圳市福田区", "保存"),
				texts(edit.findViewById(R.id.fragment_container)));
		((EditText) edit.findViewById(R.id.team_edit_nme)).setText("");
		edit.findViewById(R.id.team_edit_save).performClick();
		awaitToast("请输入战队名称");
		save(edit, "旋律之队", "以球会友", "深圳市南山区");
		pull(list, false);
		// Renaming keeps the team's place of 15.
		assertEquals(Arrays.asList("15", "旋律之队", "以球会友"), texts(list.getRefreshableView()));
	}

	/** Only the captain may edit; a member who is not captain is offered join and challenge. */
	@Test
	public void onlyCaptainEdits() {
		login("13800000001", "123456");
		Activity own = myTeam("雷霆战队");
		assertEquals(View.VISIBLE, own.findViewById(R.id.team_detail_update).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.team_detail_btn_contain).getVisibility());
		Activity member = myTeam("猛龙战队"); // 张伟 plays in it, 李娜 captains it
		assertEquals(View.GONE, member.findViewById(R.id.team_detail_update).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.team_detail_btn_contain).getVisibility());
	}

	/**
	 * save asserts that the screen finishes, so it suits only inputs that are accepted; refused
	 * inputs are tried inline.
	 */
	private static void save(Activity edit, String name, String slogan, String address) {
		((EditText) edit.findViewById(R.id.team_edit_nme)).setText(name);
		((EditText) edit.findViewById(R.id.team_edit_cnt)).setText(slogan);
		((EditText) edit.findViewById(R.id.team_edit_addr)).setText(address);
		edit.findViewById(R.id.team_edit_save).performClick();
		awaitToast("保存成功");
		assertTrue(edit.isFinishing());
	}
}
