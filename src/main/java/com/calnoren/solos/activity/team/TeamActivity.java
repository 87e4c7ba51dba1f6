/*
 * Builds a TeamFragment for SingleFragmentActivity, forwarding an optional method string taken
 * from the launching intent's extras.
 */
package com.calnoren.solos.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.TeamFragment;

public class TeamActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Stays null when the intent has no extras or no method entry, and the fragment then
        // receives null.
        String method = null;
        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            method = bnd.getString("com.calnoren.solos.fragment.method");
        }
        return TeamFragment.newInstance(method);
    }
}
