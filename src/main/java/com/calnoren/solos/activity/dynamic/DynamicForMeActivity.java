/*
 * Hosts a DynamicTabFragment created with the fixed string showDynamicList4Me, which the fragment
 * uses to pick what it shows.
 */
package com.calnoren.solos.activity.dynamic;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.dynamic.DynamicTabFragment;

/**
 * 与我相关的动态列表页
 */
public class DynamicForMeActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return DynamicTabFragment.newInstance("showDynamicList4Me");
	}
}
