/*
 * Hosts a new slide_bindingcobFragment in the single-fragment activity shell, with no input read
 * from the intent.
 */
package com.calnoren.solos.activity.slide;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.slide.slide_bindingcobFragment;

/**
 * 系统设置绑定云币
 */
public class ActSS_bindingcob extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return slide_bindingcobFragment.newInstance();
	}

}
