/*
 * Hosts the profile-editing screen by placing a new slide_compiledataFragment in the
 * single-fragment activity shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.slide_compiledataFragment;

/**
 * 个人资料编辑
 */
public class ActSS_compile_data extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return slide_compiledataFragment.newInstance();
	}

}
