/*
 * Supplies SingleFragmentActivity with a new TeamMatchForMyCreateTeamFragment from createFragment;
 * it takes no arguments and reads nothing from the intent.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchForMyCreateTeamFragment;

public class TeamMatchForMyCreateTeamActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return TeamMatchForMyCreateTeamFragment.newInstance();
	}

}
