/*
 * Supplies SingleFragmentActivity with a new MatchFragment from createFragment; the launching
 * intent's extras are not read.
 */
package com.calnoren.solos.activity.team;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.team.MatchFragment;

public class MatchActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return MatchFragment.newInstance();
    }
}
