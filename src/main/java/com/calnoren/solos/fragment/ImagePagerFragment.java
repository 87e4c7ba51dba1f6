/*
 * Full-screen ViewPager built in code. Each page is an ImageView created when the pager asks for
 * it, loaded through ImageUtil, and removed when the pager drops it. The urls and start index
 * travel in the arguments bundle, so they are there again when the fragment is recreated.
 */
package com.calnoren.solos.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnoren.solos.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of images, one url per page, opened at the given index. Null urls show no
 * page.
 */
public class ImagePagerFragment extends Fragment {

	private static final String EXTRA_URLS = "com.calnoren.solos.fragment.image_urls";
	private static final String EXTRA_INDEX = "com.calnoren.solos.fragment.image_index";

	public static ImagePagerFragment newInstance(List<String> urls, int index) {
		Bundle args = new Bundle();
		if (urls != null) {
			// Bundles hold only ArrayList, so the list is copied into one; a null list leaves the
			// key out.
			args.putStringArrayList(EXTRA_URLS, new ArrayList<String>(urls));
		}
		args.putInt(EXTRA_INDEX, index);
		ImagePagerFragment fragment = new ImagePagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> list = getArguments().getStringArrayList(EXTRA_URLS);
		// A missing key gives an empty list, so the adapter reports zero pages.
		final List<String> urls = list != null ? list : new ArrayList<String>();
		ViewPager pager = new ViewPager(getActivity());
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity is the
				// whole check.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageUtil.getInstance(getActivity()).show(urls.get(position), image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This comes after setAdapter, because with no adapter the pager has no pages to select.
		pager.setCurrentItem(getArguments().getInt(EXTRA_INDEX));
		return pager;
	}
}
