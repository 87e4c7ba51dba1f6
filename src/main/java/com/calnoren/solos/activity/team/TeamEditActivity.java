/*
 * Builds a TeamEditFragment from an optional TeamLab.Team that the caller passes as a serializable
 * extra under a namespaced key.
 */
package com.calnoren.solos.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamEditFragment;
import com.calnoren.solos.model.TeamLab;

public class TeamEditActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Null when the intent carries no extras or no team entry, in which case the fragment
        // receives null.
        TeamLab.Team team = null;
        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            team = (TeamLab.Team) bnd.getSerializable("com.calnoren.solos.fragment.team");
        }
        return TeamEditFragment.newInstance(team);
    }

}
