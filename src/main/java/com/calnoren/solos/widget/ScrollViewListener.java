package com.calnoren.solos.widget;

/**
 * Told of every scroll of a SyncScrollView, so another view can follow it.
 */
public interface ScrollViewListener {
	void onScrollChanged(SyncScrollView scrollView, int x, int y, int oldx, int oldy);
}
