/*
 * Supplies SingleFragmentActivity, through createFragment, with a new ForgetPasswordFragment built
 * without intent data, so the screen takes no input from its caller.
 */
package com.calnoren.solos.activity.start;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.start.ForgetPasswordFragment;

public class ForgetPasswordActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ForgetPasswordFragment.newInstance();
    }
}
