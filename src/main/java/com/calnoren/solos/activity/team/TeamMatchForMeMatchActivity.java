/*
 * Supplies SingleFragmentActivity with a new MatchForMeFragment from createFragment, with no
 * arguments and no intent data read.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.MatchForMeFragment;

public class TeamMatchForMeMatchActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return MatchForMeFragment.newInstance();
	}
}
