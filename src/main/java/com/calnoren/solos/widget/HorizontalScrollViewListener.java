package com.calnoren.solos.widget;

/**
 * Told of every scroll of a SyncHorizontalScrollView, so another view can follow it.
 */
public interface HorizontalScrollViewListener {
	void onScrollChanged(SyncHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
