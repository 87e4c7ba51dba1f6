package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchModeFragment;

/**
 * Mode selection host; it reads nothing from the intent.
 */
public class TeamMatchModeActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return TeamMatchModeFragment.newInstance();
	}

}
