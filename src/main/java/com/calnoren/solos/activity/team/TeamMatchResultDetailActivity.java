/*
 * Builds a TeamMatchResultDetailFragment from a whole TeamMatchLab.Match object that the caller
 * passed as a serializable extra, not from an id.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchResultDetailFragment;
import com.calnoren.solos.model.TeamMatchLab;

public class TeamMatchResultDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Extras must be present; an absent match key gives null.
        TeamMatchLab.Match match = (TeamMatchLab.Match) getIntent().getExtras().getSerializable("com.calnoren.solos.fragment.match");
        return TeamMatchResultDetailFragment.newInstance(match);
    }

}
