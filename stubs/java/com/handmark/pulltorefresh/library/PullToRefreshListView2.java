// Stand-in for the PullToRefresh library addition PullToRefreshListView2: a PullToRefreshListView whose list is a
// SwipeMenuListView (rows with a swipe menu).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selrorel.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Field;

public class PullToRefreshListView2 extends PullToRefreshListView {

	public PullToRefreshListView2(Context context) {
		super(context);
		addFooterLoadingRow();
	}

	public PullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFooterLoadingRow();
	}

	/**
	 * The library adds its header loading row to whatever list this returns, so the row at position 0 stays.
	 */
	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new SwipeMenuListView(context, attrs);
	}

	/**
	 * The library's own list adds the footer loading row (kept in a private field) when its adapter is set;
	 * the swipe list does not, so the row is added here, before any adapter.
	 */
	private void addFooterLoadingRow() {
		try {
			Field field = PullToRefreshListView.class.getDeclaredField("mLvFooterLoadingFrame");
			field.setAccessible(true);
			View frame = (View) field.get(this);
			if (frame != null) {
				getRefreshableView().addFooterView(frame, null, false);
			}
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
