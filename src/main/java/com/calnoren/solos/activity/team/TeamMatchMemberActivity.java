/*
 * Builds a TeamMemberFragment from the member list and team id that the caller passed as plain
 * intent extras member_list and CTeamId.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMemberFragment;
import com.calnoren.solos.model.TeamLab;

import java.util.ArrayList;

public class TeamMatchMemberActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		// Unchecked cast: the extra must hold TeamLab.TeamMember entries in an ArrayList; an
		// absent extra yields null.
		@SuppressWarnings("unchecked")
		ArrayList<TeamLab.TeamMember> members = (ArrayList<TeamLab.TeamMember>) getIntent()
				.getSerializableExtra("member_list");
		String CTeamId = getIntent().getStringExtra("CTeamId");
		return TeamMemberFragment.newInstance(members, CTeamId);
	}

}
