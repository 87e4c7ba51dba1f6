/*
 * Hosts a MessageFragment, created by its no-argument factory, inside the single-fragment activity
 * shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.MessageFragment;

public class MessageActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return MessageFragment.newInstance();
    }
}
