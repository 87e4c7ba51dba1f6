package com.calnoren.solos.widget.actionbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * An item shown as text: its content description (e.g. "完成"), with the drawable, if any, on
 * its left.
 */
public class TextActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		TextView t = new TextView(mContext);
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density + 0.5f);
		t.setPadding(pad, 0, pad, 0);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.WHITE);
		t.setTextSize(16);
		t.setText(mContentDescription);
		t.setContentDescription(mContentDescription);
		t.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
		t.setClickable(true);
		return t;
	}
}
