/*
 * Hosts an ImagePagerFragment, giving it the list of image URLs and the starting index, both read
 * from the launching intent.
 */
package com.calnoren.solos.activity.common;

import android.support.v4.app.Fragment;

import com.calnoren.solos.fragment.ImagePagerFragment;

import java.util.List;

public class SimpleImageActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		// Falls back to index 0, the first image, when the extra is absent.
		int index=getIntent().getIntExtra("com.calnoren.solos.fragment.image_index", 0);
		List<String> urls=getIntent().getStringArrayListExtra("com.calnoren.solos.fragment.image_urls");
		return ImagePagerFragment.newInstance(urls, index);
	}
}
