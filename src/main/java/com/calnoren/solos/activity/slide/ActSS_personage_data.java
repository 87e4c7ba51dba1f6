/*
 * Hosts the personal profile screen by placing a new slide_personagedataFragment in the
 * single-fragment activity shell.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.slide_personagedataFragment;

/**
 * 个人资料
 */
public class ActSS_personage_data extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return slide_personagedataFragment.newInstance();
	}
	
}
