/*
 * Hosts the system settings screen by placing a SystemSettingFragment, created with no arguments,
 * in the single-fragment activity shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.SystemSettingFragment;

public class SystemSettingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SystemSettingFragment.newInstance();
    }

}
