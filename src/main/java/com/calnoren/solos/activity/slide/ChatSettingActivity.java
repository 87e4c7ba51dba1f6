/*
 * Hosts a newly constructed SettingsFragment from the chat UI package inside the single-fragment
 * activity shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.easemob.chatuidemo.activity.SettingsFragment;
import com.calnoren.solos.activity.common.SingleFragmentActivity;

public class ChatSettingActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

}
