package com.calnoren.solos.widget.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.solos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own title bar, placed in layouts as gd_action_bar: a home button, a title and the
 * added items. Clicks reach the OnActionBarListener as a position: -1 for the home button, the
 * item's index (in order of adding) for an item.
 */
public class ActionBar extends LinearLayout {

	public static final int HOME_ITEM = -1;

	/**
	 * Screens that own a bar look it up in their view, set their listener and return it.
	 */
	public interface ActionBarConfig {
		ActionBar configActionBar(Context context, View v);
	}

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private TextView mTitle;
	private List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density + 0.5f));
		// A background given in the layout stays; otherwise a solid blue under the white title.
		if (getBackground() == null) {
			setBackgroundColor(0xFF1565C0);
		}
		inflate(context, R.layout.widget_action_bar, this);
		mTitle = (TextView) findViewById(R.id.gd_action_bar_title);
		ImageButton home = (ImageButton) findViewById(R.id.gd_action_bar_home_item);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionBarItemClicked(HOME_ITEM);
				}
			}
		});
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	/**
	 * Adds an icon item of the given type; Add shows a plus, List a list icon.
	 */
	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		ActionBarItem item = new ImageActionBarItem();
		if (type == ActionBarItem.Type.Add) {
			item.setDrawable(getResources().getDrawable(android.R.drawable.ic_menu_add));
			item.setContentDescription("添加");
		} else {
			item.setDrawable(getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));
			item.setContentDescription("列表");
		}
		return addItem(item, itemId);
	}

	public ActionBarItem addItem(final ActionBarItem item, int itemId) {
		item.setActionBar(this);
		item.setItemId(itemId);
		View v = item.createItemView();
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionBarItemClicked(mItems.indexOf(item));
				}
			}
		});
		mItems.add(item);
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return item;
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.newInstance();
			item.setActionBar(this);
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException(klass.getName() + " needs a public no-argument constructor", e);
		}
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The item behind addItem(Type, int): an image button.
	 */
	private static class ImageActionBarItem extends ActionBarItem {
		@Override
		protected View createItemView() {
			ImageButton b = new ImageButton(mContext);
			b.setBackgroundColor(Color.TRANSPARENT);
			b.setImageDrawable(mDrawable);
			b.setContentDescription(mContentDescription);
			int size = (int) (48 * mContext.getResources().getDisplayMetrics().density + 0.5f);
			b.setMinimumWidth(size);
			b.setMinimumHeight(size);
			return b;
		}
	}
}
