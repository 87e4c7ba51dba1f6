/*
 * Tests the order list reached from the main screen's menu. Each test first books through the
 * shared booking helpers, so that the server holds an unpaid order. openOrders keeps the
 * OrderLab's live order list in a field. showTab checks a status tab and waits until that list
 * holds only orders of the tab's status. The tests then drive rows of the list: a swipe that
 * reveals cancel, a tap that opens the detail, and the row's own pay button. They read the same
 * list afterwards to see each change.
 */
package com.calnoren.solos.site;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.activity.site.OrderDetailActivity;
import com.calnoren.solos.activity.site.OrderForMeActivity;
import com.calnoren.solos.activity.site.SiteOrderActivity;
import com.calnoren.solos.activity.site.SitePagerActivity;
import com.calnoren.solos.model.OrderLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderForMeTest extends BookingTestSupport {

	/**
	 * This is the OrderLab's own list, read again after each reload. The waits below can only see
	 * new contents if the lab refills this same list rather than replacing it.
	 */
	private List<OrderLab.Order> orders;

	private Activity openOrders() {
		main.findViewById(R.id.menu_order).performClick();
		Activity list = (OrderForMeActivity) next(main);
		orders = OrderLab.getInstance(main).getOrders();
		settle();
		return list;
	}

	/**
	 * tab is the radio child index, and status is the order status every listed order must have.
	 * An empty status means the tab should show nothing.
	 */
	private void showTab(Activity list, int tab, final String status) {
		RadioGroup tabs = (RadioGroup) list.findViewById(R.id.dynamic_tag);
		tabs.check(tabs.getChildAt(tab).getId());
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (OrderLab.Order o : orders) {
					if (!status.equals(o.getCStatus())) {
						return false;
					}
				}
				// With a status such as "3", the wait ends only once the list is non-empty and
				// every order has status "3". With "", no order can match, so the wait ends only
				// when the list is empty.
				return status.isEmpty() || !orders.isEmpty();
			}
		});
		settle();
	}

	/** The tabs filter; a swipe on an unpaid order cancels it, and its hours are free again. */
	@Test
	public void tabsFilterAndSwipeCancels() {
		openMain();
		SitePagerActivity detail = openVenue(0);
		bookUnpaid(detail, 1, 9, 0);
		Activity list = openOrders();
		// Tab 2 lists status "3" orders, and the server's first one is o0001.
		showTab(list, 2, "3");
		assertEquals("o0001", orders.get(0).getCOrderNo());
		// Tab 1 is expected to be empty, which the list reports with a toast.
		showTab(list, 1, "");
		awaitToast("暂无订单");
		// Tab 0 lists unpaid ("1") orders: just the one booked above for day 1, 9 o'clock, court
		// 0.
		showTab(list, 0, "1");
		assertEquals(1, orders.size());

		ListView rows = ((PullToRefreshListView2) list.findViewById(R.id.list_order)).getRefreshableView();
		// Child 0 of the list is its header, so child 1 is the first order row.
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The swipe starts 20 px in from the right edge. It moves 25 px left in each of 10 steps,
		// 20 ms apart, and lifts 250 px left of where it began.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rows.getWidth() - 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, rows.getWidth() - 20 - 25 * i, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, rows.getWidth() - 270, y, 0));
		// The row's second child holds the hidden action buttons, and cancel is the first of them.
		TextView cancel = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		assertEquals("取消订单", cancel.getText().toString());
		// After the swipe the buttons' left edge lies inside the row, so they have slid into view.
		assertTrue(((View) cancel.getParent()).getLeft() < row.getWidth());
		cancel.performClick();
		awaitToast("取消订单成功");
		assertEquals(0, orders.size());

		SiteOrderActivity grid = openDay(detail, 1);
		// Cancelling gave back hour 9 on court 0 of day 1, so that cell is bookable again.
		assertEquals(FREE, colour(grid, 9, 0));
	}

	/** An order's detail shows its hours per court (from the remark) and pays or cancels it. */
	@Test
	public void detailShowsHoursAndPaysOrCancels() {
		openMain();
		// Hour 20 on court 0 is bound to 21, so three hours are booked. That is 20-21 and 21-22 on
		// the first court (2 × 120 = 240) plus 9-10 on the second, which together come to the
		// 320.0 checked below.
		bookUnpaid(openVenue(0), 1, 20, 0, 9, 1);
		Activity list = openOrders();
		awaitSize(orders, 1);
		ListView rows = ((PullToRefreshListView2) list.findViewById(R.id.list_order)).getRefreshableView();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Activity detail = (OrderDetailActivity) next(list);
		String shown = texts(detail.findViewById(R.id.site_order_detail)).toString();
		// texts(...).toString() joins the pieces with ", ", so a court heading and its hours
		// appear as one run such as "1号场：, 20-21点, 21-22点".
		assertTrue(shown, shown.contains("1号场：, 20-21点, 21-22点") && shown.contains("2号场：, 9-10点"));
		assertEquals("待支付", texts(detail.findViewById(R.id.site_detail_status)).get(0));
		assertEquals("320.0元", texts(detail.findViewById(R.id.site_detail_amt)).get(0));

		detail.findViewById(R.id.site_detail_pay).performClick();
		// Paying from the detail closes it and opens the payment screen for the same order number.
		assertTrue(detail.isFinishing());
		Activity pay = (PayTypeActivity) next(detail);
		assertEquals(orders.get(0).getCOrderNo(), texts(pay.findViewById(R.id.site_order_no)).get(0));
		assertTrue(texts(pay.findViewById(R.id.site_order_detail)).contains("20-21点, 21-22点"));
		pay.findViewById(R.id.aliPayBtn).performClick();
		awaitToast("支付失败");

		// Alipay failed, so the order is still unpaid and still in the row, and the detail can be
		// opened again to cancel it.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		detail = (OrderDetailActivity) next(list);
		detail.findViewById(R.id.site_detail_cancel).performClick();
		awaitToast("取消订单成功");
		assertTrue(detail.isFinishing());
		assertEquals(0, orders.size());
	}

	/** A remark with empty braces or a pair without ":" still opens payment and the detail; the detail survives recreation. */
	@Test
	public void oddRemarkStillOpensPayAndDetail() {
		openMain();
		bookUnpaid(openVenue(0), 1, 9, 0);
		Activity list = openOrders();
		awaitSize(orders, 1);
		// The remark is changed only in the in-memory order that the row reads, with no server
		// involved.
		orders.get(0).setCRmk("{}");
		ListView rows = ((PullToRefreshListView2) list.findViewById(R.id.list_order)).getRefreshableView();
		rows.getChildAt(1).findViewById(R.id.order_pay).performClick();
		assertEquals(PayTypeActivity.class, next(list).getClass());

		// The second pair has no ":", so the detail below must drop it and still show the first
		// court's hour.
		orders.get(0).setCRmk("{1号场:9-10点;2号场}");
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// The detail is recreated before it is read, so what it shows has to be rebuilt from its
		// starting intent.
		ActivityController<? extends Activity> detail = nextController(list).recreate();
		String shown = texts(detail.get().findViewById(R.id.site_order_detail)).toString();
		assertTrue(shown, shown.contains("1号场：, 9-10点") && !shown.contains("2号场"));
		detail.get().findViewById(R.id.site_detail_pay).performClick();
		assertTrue(texts(next(detail.get()).findViewById(R.id.site_order_detail)).contains("9-10点"));
	}
}
