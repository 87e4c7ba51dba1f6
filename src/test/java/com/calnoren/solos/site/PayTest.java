/*
 * Checks that paying the same booking twice, first with WeChat and then with Alipay, records a
 * single unpaid order. Both attempts fail, the booked hours then show as taken in that day's grid,
 * and the order list holds exactly one order with the amount and remark the booking produced.
 */
package com.calnoren.solos.site;

import android.app.Activity;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.site.OrderForMeActivity;
import com.calnoren.solos.activity.site.SiteOrderActivity;
import com.calnoren.solos.activity.site.SitePagerActivity;
import com.calnoren.solos.model.OrderLab;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class PayTest extends BookingTestSupport {

	/** WeChat saves the order and pays unpaid; Alipay then pays the same order; it stays awaiting payment. */
	@Test
	public void orderIsSavedOnceAndStaysUnpaid() {
		openMain();
		SitePagerActivity detail = openVenue(0);
		// Hour 20 on court 0 is bound to 21, so this one pick books two hours.
		Activity pay = pickAndSubmit(detail, 1, 20, 0);
		pay.findViewById(R.id.wxPayBtn).performClick();
		awaitToast("支付失败");
		ShadowToast.reset();
		pay.findViewById(R.id.aliPayBtn).performClick();
		awaitToast("支付失败");

		SiteOrderActivity grid = openDay(detail, 1);
		// Both bound hours are taken on court 0, while the same hour on court 1 stays bookable.
		assertEquals(TAKEN, colour(grid, 20, 0));
		assertEquals(TAKEN, colour(grid, 21, 0));
		assertEquals(FREE, colour(grid, 20, 1));

		main.findViewById(R.id.menu_order).performClick();
		assertEquals(OrderForMeActivity.class, next(main).getClass());
		List<OrderLab.Order> orders = OrderLab.getInstance(main).getOrders();
		awaitSize(orders, 1);
		settle();
		assertEquals(1, orders.size());
		assertEquals("1", orders.get(0).getCStatus());
		// 240.0 is two hours at 120 each, the price the grid shows for hour 20.
		assertEquals(240.0, orders.get(0).getNPayAmt(), 0);
		assertEquals("{1号场:20-21点, 21-22点}", orders.get(0).getCRmk());
	}
}
