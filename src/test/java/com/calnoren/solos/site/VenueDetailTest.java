/*
 * Opens the second venue's detail from the venue tab and checks that the pager starts on the
 * tapped venue. It waits for the page's details to load, then checks the lowest price, the phone
 * button's dial intent, and a week strip built from the device calendar starting today. Tapping a
 * day must start the price grid with the venue id and the day's index. A finger drag then moves
 * the pager to the next venue.
 */
package com.calnoren.solos.site;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.site.SiteOrderActivity;
import com.calnoren.solos.activity.site.SitePagerActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VenueDetailTest extends BookingTestSupport {

	/** Opens on the tapped venue, swipes to the next; price, services, phone and week strip. */
	@Test
	public void showsTappedVenueAndSwipesToNext() {
		openMain();
		final SitePagerActivity detail = openVenue(1);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.site_viewPager);
		// openVenue(1) taps list row 1, so the pager must open on item 1.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(detail.findViewById(R.id.gd_action_bar)).contains("南山篮球馆"));
		// The page's details arrive after the page is shown, so the test waits for the services
		// text before reading the page.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(currentPage(detail)).contains("场馆服务： WIFI 刷卡 卖品 ");
			}
		});
		View page = currentPage(detail);
		assertEquals("55", texts(page.findViewById(R.id.site_detail_lowprice)).get(0));

		page.findViewById(R.id.site_detail_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-81235678", dial.getDataString());

		ViewGroup week = (ViewGroup) ((ViewGroup) page.findViewById(R.id.site_detail_week)).getChildAt(0);
		Calendar day = Calendar.getInstance();
		// The names are compared exactly, trailing spaces included, and indexed by
		// Calendar.DAY_OF_WEEK - 1, so Sunday (1) is index 0.
		String[] names = { "周日 ", "周一", "周二", "周三", "周四 ", "周五 ", "周六 " };
		for (int i = 0; i < week.getChildCount(); i++) {
			List<String> cell = texts(week.getChildAt(i));
			// The first cell reads "今天" instead of a weekday; every cell's second text is its
			// month and day.
			assertEquals(i == 0 ? "今天" : names[day.get(Calendar.DAY_OF_WEEK) - 1], cell.get(0));
			assertEquals(new SimpleDateFormat("MM月dd日").format(day.getTime()), cell.get(1));
			day.add(Calendar.DATE, 1);
		}
		week.getChildAt(2).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(SiteOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("b02", order.getStringExtra("com.calnoren.solos.fragment.CBsnId"));
		// Tapping the third cell passes the venue id and index 2, the day's offset from today.
		assertEquals(2, order.getIntExtra("com.calnoren.solos.fragment.weekIndex", -1));

		// A drag of 250 px to the left pages forward, from item 1 to item 2, and the title and
		// price follow the new venue.
		drag(pager, -250, 0);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(texts(detail.findViewById(R.id.gd_action_bar)).contains("罗湖体育馆"));
		assertEquals("60", texts(currentPage(detail).findViewById(R.id.site_detail_lowprice)).get(0));
	}
}
