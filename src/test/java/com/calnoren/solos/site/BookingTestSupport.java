package com.calnoren.solos.site;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.activity.site.SiteOrderActivity;
import com.calnoren.solos.activity.site.SitePagerActivity;
import com.calnoren.solos.model.SiteLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the booking screens as the app joins them: the venue tab of the main screen, a venue's
 * detail, a day's price grid; and reads the grid's cells by their colour.
 */
public abstract class BookingTestSupport extends AppTestSupport {

	/** Cell colours (drawable/site_order_price_*_bg): bookable, taken, picked. */
	static final int FREE = 0xFF388E3C, TAKEN = 0xFF757575, PICKED = 0xFFE65100;

	/**
	 * Set by openMain; openVenue and the order tests use it, so openMain must run first.
	 */
	protected Activity main;

	/** Logs in as u1 and opens the main screen, whose venue tab loads its first page. */
	protected void openMain() {
		login("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the launches queued while setting up, so next(main) sees only screens the test
		// opens.
		shadowOf(main).clearNextStartedActivities();
		// The venue tab's first page holds ten venues.
		awaitSize(SiteLab.getInstance(main).getSites(), 10);
	}

	/**
	 * The list must be the live one the lab refills; a copy never changes size.
	 */
	protected static void awaitSize(final List<?> list, final int size) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.size() == size;
			}
		});
	}

	protected static PullToRefreshListView venueList(Activity main) {
		return (PullToRefreshListView) main.findViewById(R.id.list_site);
	}

	/** Taps the venue at index in the venue tab and opens its detail. */
	protected SitePagerActivity openVenue(int index) {
		ListView list = venueList(main).getRefreshableView();
		// row 0 is the list's pull-to-refresh header
		list.performItemClick(list.getChildAt(index + 1), index + 1, 0);
		return (SitePagerActivity) next(main);
	}

	/** The view of the page the venue detail shows now. */
	protected static View currentPage(SitePagerActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.site_viewPager);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** Taps the day in the detail's week strip and waits for that day's price grid. */
	protected static SiteOrderActivity openDay(SitePagerActivity detail, int day) {
		// The strip's first child holds the day cells; day 0 is today.
		ViewGroup week = (ViewGroup) ((ViewGroup) currentPage(detail).findViewById(R.id.site_detail_week)).getChildAt(0);
		week.getChildAt(day).performClick();
		SiteOrderActivity grid = (SiteOrderActivity) next(detail);
		// The grid is filled from the server, so the wait ends with at least one hour row.
		awaitGrid(grid);
		return grid;
	}

	protected static void awaitGrid(final Activity grid) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) grid.findViewById(R.id.priceList)).getChildCount() > 0;
			}
		});
	}

	/** The grid's cell for the hour on the court (0-based). */
	protected static View cell(Activity grid, int hour, int court) {
		// Row 0 is 8 o'clock, so hour 9 is row 1; there is no row for an hour before 8.
		return ((LinearLayout) ((ViewGroup) grid.findViewById(R.id.priceList)).getChildAt(hour - 8)).getChildAt(court);
	}

	protected static int colour(Activity grid, int hour, int court) {
		// The cell's background must be a GradientDrawable.
		return ((GradientDrawable) cell(grid, hour, court).getBackground()).getColor().getDefaultColor();
	}

	protected static String remark(Activity grid) {
		return texts(grid.findViewById(R.id.site_order_rmk)).get(0);
	}

	/** Picks the cells (hour, court, hour, court, ...) of the day's grid and submits them; the payment screen opens. */
	protected static PayTypeActivity pickAndSubmit(SitePagerActivity detail, int day, int... cells) {
		SiteOrderActivity grid = openDay(detail, day);
		// Values come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < cells.length; i += 2) {
			cell(grid, cells[i], cells[i + 1]).performClick();
		}
		grid.findViewById(R.id.site_order_sumbit).performClick();
		return (PayTypeActivity) next(grid);
	}

	/** Books the cells and tries to pay with WeChat, which answers unpaid: the order awaits payment. */
	protected static void bookUnpaid(SitePagerActivity detail, int day, int... cells) {
		pickAndSubmit(detail, day, cells).findViewById(R.id.wxPayBtn).performClick();
		// WeChat answers unpaid here, so the order is saved and left awaiting payment.
		awaitToast("支付失败");
		// Clears the toast, so a later awaitToast cannot match this one.
		ShadowToast.reset();
	}

	/** A finger drag on the view by dx, dy, released at the end; the main looper runs after. */
	protected static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at the view's centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 20 ms apart, each an equal step: dx -250 moves 25 px each time.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The finger lifts 20 ms after the last move, at the full offset.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// 500 ms lets the view's settle animation finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
