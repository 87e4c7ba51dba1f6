/*
 * Builds a TeamMatchDetailFragment for the match id carried under the namespaced CMatchId extra
 * key of the launching intent.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamMatchDetailFragment;

public class TeamMatchDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The intent must carry extras; an absent key gives null.
        String cMatchId = getIntent().getExtras().getString("com.calnoren.solos.fragment.CMatchId");
        return TeamMatchDetailFragment.newInstance(cMatchId);
    }

}
