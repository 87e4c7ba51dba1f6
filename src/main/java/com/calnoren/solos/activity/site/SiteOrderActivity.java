/*
 * Hosts a SiteOrderFragment for one site id and a week index, both read from the launching intent.
 */
package com.calnoren.solos.activity.site;

import android.support.v4.app.Fragment;

import com.calnoren.solos.activity.common.SingleFragmentActivity;
import com.calnoren.solos.fragment.site.SiteOrderFragment;

/**
 * 场地预定页
 */
public class SiteOrderActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment createFragment() {		
		// The week index falls back to 0 when the extra is absent.
		int weekIndex = getIntent().getIntExtra("com.calnoren.solos.fragment.weekIndex", 0);
		String CBsnId = getIntent().getStringExtra("com.calnoren.solos.fragment.CBsnId");
		return SiteOrderFragment.newInstance(CBsnId, weekIndex);
	}
}
