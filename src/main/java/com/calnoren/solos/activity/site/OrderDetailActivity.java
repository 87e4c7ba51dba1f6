/*
 * Hosts an OrderDetailFragment for the order number that the launching intent carries under the
 * COrderNo key.
 */
package com.calnoren.solos.activity.site;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.site.OrderDetailFragment;

/**
 * 预定详情页
 */
public class OrderDetailActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		// The extra is cast to String; if it is absent, null is passed on.
		String COrderNo = (String)getIntent().getSerializableExtra("com.calnoren.solos.fragment.COrderNo");
		return OrderDetailFragment.newInstance(COrderNo);
	}
}
