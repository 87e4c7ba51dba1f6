/*
 * Builds a TeamMatchAddFragment for the id read from the plain CBlueId intent extra, which is null
 * if the caller set none.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchAddFragment;

public class TeamMatchAddActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		String CBlueId = getIntent().getStringExtra("CBlueId");
        return TeamMatchAddFragment.newInstance(CBlueId);
	}

}
