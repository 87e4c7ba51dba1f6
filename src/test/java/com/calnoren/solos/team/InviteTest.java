/*
 * Tests team invites with the TeamTestSupport helpers. As captain, u1 opens the team's members and
 * then the add-member screen, picks a user and sends an invite. Then the invitee logs in, agrees
 * from the notices and finds the team in their own team list. A second test recreates the members
 * screen and the invite screen through their controllers, to check that both still work for the
 * same team.
 */
package com.calnoren.solos.team;

import android.app.Activity;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchAddMemberActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InviteTest extends TeamTestSupport {

	/** The captain picks a user from the members screen; the invitee agrees and joins. */
	@Test
	public void captainInvitesAndInviteeAgrees() {
		login("13800000001", "123456");
		Activity detail = myTeam("雷霆战队");
		detail.findViewById(R.id.team_detail_member).performClick();
		Activity members = next(detail);
		assertEquals(Arrays.asList("张伟", "王强", "刘洋"), texts(members.findViewById(R.id.list_team)));
		ViewGroup bar = (ViewGroup) members.findViewById(R.id.gd_action_bar);
		// The add button is the last child of the action bar.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Activity add = next(members);
		assertTrue(add instanceof TeamMatchAddMemberActivity);
		settle();
		// The candidate list leaves out the captain 张伟 but still offers the current members 王强 and
		// 刘洋.
		assertEquals(Arrays.asList("李娜", "王强", "刘洋", "陈静", "赵磊"), texts(add.findViewById(R.id.list_team)));
		// Confirming with nobody picked is refused with a toast.
		add.findViewById(R.id.team_match_ensure).performClick();
		awaitToast("请选择一个邀请用户");
		clickRow(add.findViewById(R.id.list_team), "赵磊");
		add.findViewById(R.id.team_match_ensure).performClick();
		awaitToast("邀请发送成功，请等待对方验证");
		assertTrue(add.isFinishing());

		relogin("13800000006");
		answer(notices(), "雷霆战队邀请你加入", "同意");
		assertNotNull(find(myTeams().findViewById(R.id.list_order), "雷霆战队"));
	}

	/** The members and invite screens, rebuilt by the system, keep their team and its members. */
	@Test
	public void invitesAfterRecreation() {
		login("13800000001", "123456");
		Activity detail = myTeam("雷霆战队");
		detail.findViewById(R.id.team_detail_member).performClick();
		ActivityController<? extends Activity> c = nextController(detail);
		// recreate destroys and rebuilds the activity as after a configuration change; the same
		// members must still show.
		c.recreate();
		Activity members = c.get();
		assertEquals(Arrays.asList("张伟", "王强", "刘洋"), texts(members.findViewById(R.id.list_team)));
		ViewGroup bar = (ViewGroup) members.findViewById(R.id.gd_action_bar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		// The invite screen is recreated too, and it must still send the invite for this team.
		recreateAndPick(nextController(members), "赵磊");
		awaitToast("邀请发送成功，请等待对方验证");
	}
}
