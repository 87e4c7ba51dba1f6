package com.calnoren.solos.util;

import com.calnoren.solos.common.Config;

public class DensityUtil {

	/** dp to pixels, rounded, by Config.SCALE. */
	public static int dip2px(float dp) {
		return (int) (dp * Config.SCALE + 0.5f);
	}
}
