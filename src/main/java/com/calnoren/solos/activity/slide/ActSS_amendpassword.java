/*
 * Hosts the password-change screen by placing a new slide_amendpasswordFragment in the
 * single-fragment activity shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.slide_amendpasswordFragment;

/**
 * 系统设置修改密码
 */
public class ActSS_amendpassword extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return slide_amendpasswordFragment.newInstance();
	}
	
}
