/*
 * Builds a TeamMatchForMyTeamFragment from a team id and a match id, both read from the launching
 * intent's extras under namespaced keys.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchForMyTeamFragment;

public class TeamMatchForMyTeamActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		// Both lookups need extras present; either missing key yields null.
		String CTeamId = getIntent().getExtras().getString("com.calnoren.solos.fragment.CTeamId");
		String CMatchId = getIntent().getExtras().getString("com.calnoren.solos.fragment.CMatchId");
		return TeamMatchForMyTeamFragment.newInstance(CTeamId, CMatchId);
	}

}
