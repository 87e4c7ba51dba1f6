/*
 * Builds a TeamDetailFragment for the team whose id the launching intent carries under the
 * namespaced CTeamId extra key.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamDetailFragment;

public class TeamDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Bundle.getString returns null when the key is absent, and that null goes on to the
        // fragment.
        String CTeamId = getIntent().getExtras().getString(
                "com.calnoren.solos.fragment.CTeamId");
        return TeamDetailFragment.newInstance(CTeamId);
    }

}
