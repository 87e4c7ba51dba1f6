/*
 * Builds a TeamAddMemberFragment from a member list and a team id, both read as plain intent
 * extras under short, non-namespaced keys.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamAddMemberFragment;
import com.calnoren.solos.model.TeamLab;

import java.util.ArrayList;

public class TeamMatchAddMemberActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		// The cast is unchecked: the extra must be an ArrayList of TeamLab.TeamMember, another
		// type fails the cast, and an absent extra gives null.
		@SuppressWarnings("unchecked")
		ArrayList<TeamLab.TeamMember> members = (ArrayList<TeamLab.TeamMember>) getIntent()
				.getSerializableExtra("member_list");
		String CTeamId = getIntent().getStringExtra("CTeamId");
		return TeamAddMemberFragment.newInstance(members, CTeamId);
	}

}
