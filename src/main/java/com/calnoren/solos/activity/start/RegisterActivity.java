/*
 * Gives SingleFragmentActivity a new RegisiterFragment from createFragment, with no arguments, so
 * the screen starts with no data from the caller.
 */
package com.calnoren.solos.activity.start;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.start.RegisiterFragment;

public class RegisterActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return RegisiterFragment.newInstance();
    }
}
