/*
 * Tests the day price grid of the first venue. Before each test the default time zone is moved so
 * that local time is 22 o'clock, and it is restored after. The tests then open tomorrow's grid
 * through the booking helpers, check its labels and prices, and tap cells. They read the result
 * from each cell's colour and from the remark line's total. The rules checked are bound hours, the
 * per-order limit, submitting an empty pick, and taps made while another day loads.
 */
package com.calnoren.solos.site;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.activity.site.SiteOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiteOrderTest extends BookingTestSupport {

	private TimeZone zone;

	/** The grids run where it is now 22 o'clock: today's earlier hours are past, no hour of a later day is. */
	@Before
	public void lateEvening() {
		zone = TimeZone.getDefault();
		// The offset makes local time 22:mm. For UTC hour 10, off is 12, giving GMT+12. For UTC
		// hour 3, off is 19, which is beyond the largest real offset of +14, so 24 is taken off to
		// give GMT-5, where it is 22 o'clock the day before.
		int off = 22 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// %+d always writes a sign, producing names like "GMT+12" or "GMT-5".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", off > 14 ? off - 24 : off)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The grid of a later day is all bookable; none picked is refused; picked hours go to payment. */
	@Test
	public void pickedHoursOpenPaymentWithAmountAndHours() {
		openMain();
		SiteOrderActivity grid = openDay(openVenue(0), 1);
		List<String> times = texts(grid.findViewById(R.id.timeList));
		// Seventeen labels run from 8:00- to 24:00-, one more than the sixteen bookable hours from
		// 8 to 23.
		assertEquals(Arrays.asList("8:00-", "9:00-"), times.subList(0, 2));
		assertEquals("24:00-", times.get(16));
		assertEquals(Arrays.asList("1号场", "2号场", "3号场"), texts(grid.findViewById(R.id.siteList)));
		// Day 1 is tomorrow, so with local time at 22 no cell on it has passed, and all 16 × 3
		// cells must be bookable.
		for (int h = 8; h < 24; h++) {
			for (int c = 0; c < 3; c++) {
				assertEquals(h + ":" + c, FREE, colour(grid, h, c));
			}
		}
		assertEquals("￥120", texts(cell(grid, 20, 0)).get(0));

		grid.findViewById(R.id.site_order_sumbit).performClick();
		assertEquals("你还没选择场次", ShadowToast.getTextOfLatestToast());
		// An empty pick shows a toast and starts no payment screen.
		assertNull(shadowOf(grid).getNextStartedActivity());

		cell(grid, 10, 0).performClick();
		cell(grid, 9, 0).performClick();
		// Picking 21 on court 1 also picks its bound hour 20. The total is then 240 for those two
		// plus 160 for hours 9 and 10 on court 0, giving 400.0.
		cell(grid, 21, 1).performClick();
		assertEquals(PICKED, colour(grid, 20, 1));
		assertEquals("订单金额：400.0 元", remark(grid));
		grid.findViewById(R.id.site_order_sumbit).performClick();
		Activity pay = (PayTypeActivity) next(grid);
		List<String> shown = texts(pay.findViewById(R.id.site_order_detail));
		// Hours are grouped by court and sorted, so 10 and 9, tapped in that order, show as
		// "9-10点, 10-11点".
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1号场：", "9-10点, 10-11点", "2号场：", "20-21点, 21-22点")));
		assertEquals("400.0 元", texts(pay.findViewById(R.id.site_order_amt)).get(0));
		assertEquals("solos - 福田体育中心 - 场馆预订", texts(pay.findViewById(R.id.site_order_nme)).get(0));
	}

	/** Bound hours are picked and dropped together; the venue's limit counts a whole bound group. */
	@Test
	public void boundHoursAndPerOrderLimit() {
		openMain();
		SiteOrderActivity grid = openDay(openVenue(0), 1);
		cell(grid, 20, 0).performClick();
		// Picking either bound hour picks both, and the total counts both hours.
		assertEquals(PICKED, colour(grid, 21, 0));
		assertEquals("订单金额：240.0 元", remark(grid));
		cell(grid, 21, 0).performClick();
		// Tapping the other hour of a picked bound pair drops both, and the remark falls back to
		// the empty-pick text.
		assertEquals(FREE, colour(grid, 20, 0));
		assertEquals(FREE, colour(grid, 21, 0));
		assertEquals("你还没选择场次", remark(grid));

		cell(grid, 8, 2).performClick();
		cell(grid, 9, 2).performClick();
		cell(grid, 10, 2).performClick();
		cell(grid, 22, 2).performClick();
		// Three hours are picked, and hour 22 brings one bound hour with it, which would make 5
		// against the limit of 4. The pick is refused and the cell stays free.
		assertEquals("本场次绑定了其余1个场次，你本次预订不能超过4个场次", ShadowToast.getTextOfLatestToast());
		assertEquals(FREE, colour(grid, 22, 2));
		cell(grid, 11, 2).performClick();
		cell(grid, 12, 2).performClick();
		// Hour 11 makes four; hour 12 would be the fifth, so it is refused.
		assertEquals("你本次预订不能超过4个场次", ShadowToast.getTextOfLatestToast());
		assertEquals(FREE, colour(grid, 12, 2));
		cell(grid, 9, 2).performClick();
		assertEquals(FREE, colour(grid, 9, 2));
		// Unpicking 9 leaves 8, 10 and 11, three hours on court 2 that together total 240.0.
		assertEquals("订单金额：240.0 元", remark(grid));
	}

	/** A tap on the old grid while another day's prices load does nothing. */
	@Test
	public void tapWhileAnotherDayLoads() {
		openMain();
		SiteOrderActivity grid = openDay(openVenue(0), 1);
		// a spacer follows each day: child 4 is the day after
		((ViewGroup) grid.findViewById(R.id.dateList)).getChildAt(4).performClick();
		// The next day's prices are still loading, so this tap must neither pick a cell nor change
		// the total.
		cell(grid, 9, 0).performClick();
		settle();
		assertEquals(FREE, colour(grid, 9, 0));
		assertEquals("你还没选择场次", remark(grid));
	}
}
