/*
 * Hosts a ContactlistFragment from its no-argument factory in the single-fragment activity shell.
 */
package com.easemob.chatuidemo.activity;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;

public class ContactActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return ContactlistFragment.newInstance();
    }
}
