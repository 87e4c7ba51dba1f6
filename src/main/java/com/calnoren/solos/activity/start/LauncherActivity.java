/*
 * Supplies SingleFragmentActivity with a new LauncherFragment from createFragment; nothing from
 * the launching intent is read or passed on.
 */
package com.calnoren.solos.activity.start;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.start.LauncherFragment;

public class LauncherActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return LauncherFragment.newInstance();
    }
}
