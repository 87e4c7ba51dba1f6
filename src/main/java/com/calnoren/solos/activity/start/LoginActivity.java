/*
 * Gives SingleFragmentActivity a new LoginFragment each time createFragment is called, passing no
 * arguments and reading no intent extras.
 */
package com.calnoren.solos.activity.start;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.start.LoginFragment;

public class LoginActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return LoginFragment.newInstance();
    }
}
