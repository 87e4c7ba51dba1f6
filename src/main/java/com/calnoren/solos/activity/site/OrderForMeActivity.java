/*
 * Hosts an OrderForMeFragment created with no arguments, so this activity reads nothing from its
 * intent.
 */
package com.calnoren.solos.activity.site;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.site.OrderForMeFragment;

/**
 * 与我相关的预定列表页
 */
public class OrderForMeActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment createFragment() {
		return OrderForMeFragment.newInstance();
	}
	
}
