/*
 * Hosts a PayTypeFragment built from an order map that the launching intent carries as a
 * serializable extra.
 */
package com.calnoren.solos.activity.common;

import android.support.v4.app.Fragment;

import com.calnoren.solos.fragment.PayTypeFragment;

import java.util.Map;

public class PayTypeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
		// The cast is unchecked, so the extra must hold a String-keyed map; if the extra is
		// absent, null is passed on.
		Map<String, Object> order=
				(Map<String, Object>) getIntent().getSerializableExtra("com.calnoren.solos.fragment.order");
        return PayTypeFragment.newInstance(order);
    }
}
