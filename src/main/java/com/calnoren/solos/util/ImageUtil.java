package com.calnoren.solos.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows images through Universal Image Loader, which is set up on first use. Besides http urls
 * it takes "drawable://" + resource id.
 */
public class ImageUtil {

	private static ImageUtil sImageUtil;

	private ImageUtil(Context appContext) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(appContext)
				.defaultDisplayImageOptions(options)
				.build());
	}

	public static ImageUtil getInstance(Context context) {
		if (sImageUtil == null || !ImageLoader.getInstance().isInited()) {
			sImageUtil = new ImageUtil(context.getApplicationContext());
		}
		return sImageUtil;
	}

	public void show(String uri, ImageView view, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, view, options);
	}

	public void show(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(uri, view);
	}
}
