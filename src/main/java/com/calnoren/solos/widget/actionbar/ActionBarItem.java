package com.calnoren.solos.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of an ActionBar. Drawable and description are set before the item is added; the bar
 * then asks for its view and reports clicks by the item's index, whose getItemId() tells the
 * screens which item it was.
 */
public abstract class ActionBarItem {

	public enum Type {
		Add, List
	}

	protected Context mContext;
	protected ActionBar mActionBar;
	protected Drawable mDrawable;
	protected CharSequence mContentDescription;
	private int mItemId;

	void setActionBar(ActionBar actionBar) {
		mActionBar = actionBar;
		mContext = actionBar.getContext();
	}

	void setItemId(int itemId) {
		mItemId = itemId;
	}

	public int getItemId() {
		return mItemId;
	}

	public ActionBarItem setDrawable(Drawable drawable) {
		mDrawable = drawable;
		return this;
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription) {
		mContentDescription = contentDescription;
		return this;
	}

	/** Called once, when the item is added to the bar. */
	protected abstract View createItemView();
}
