/*
 * Checks paging of the venue tab's list. The first page holds 10 venues and one pull up loads the
 * remaining 3. A further pull past the end leaves the list at 13 and shows a toast. A pull down
 * reloads only page 1, and the next pull up asks for page 2 again.
 */
package com.calnoren.solos.site;

import com.calnoren.solos.model.SiteLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VenueListTest extends BookingTestSupport {

	/** The first page shows, pulling up loads the next, past the end says so. */
	@Test
	public void pullUpLoadsNextPageUntilTheEnd() {
		openMain();
		PullToRefreshListView ptr = venueList(main);
		List<String> shown = texts(ptr);
		assertTrue(shown.containsAll(Arrays.asList("福田体育中心", "福田区 福田路10号", "80", "0.8km")));
		List<SiteLab.Site> sites = SiteLab.getInstance(main).getSites();
		// The first page is venues b01 to b10.
		assertEquals("b10", sites.get(9).getCBsnId());

		// The second page adds three venues, b11 to b13, for 13 in all.
		pull(ptr, true);
		awaitSize(sites, 13);
		assertEquals("b13", sites.get(12).getCBsnId());
		// Selecting row 13 scrolls to the end of the list, so the last venue's row is drawn and
		// its name can be read.
		ptr.getRefreshableView().setSelection(13);
		settle();
		assertTrue(texts(ptr).contains("坪山体育馆"));

		pull(ptr, true);
		awaitToast("没有更多场馆");
		assertEquals(13, sites.size());
	}

	/** Paging: pulling down reloads page 1 only, and the next pull-up asks for page 2 again. */
	@Test
	public void pullDownRestartsPaging() {
		openMain();
		PullToRefreshListView ptr = venueList(main);
		List<SiteLab.Site> sites = SiteLab.getInstance(main).getSites();
		pull(ptr, true);
		awaitSize(sites, 13);

		pull(ptr, false);
		// Pulling down replaces the list with page 1, leaving 10 venues.
		awaitSize(sites, 10);
		pull(ptr, true);
		awaitSize(sites, 13);
		// b11 at index 10 shows that the pull up fetched page 2 again rather than page 3. No toast
		// shows that the end was never reported.
		assertEquals("b11", sites.get(10).getCBsnId());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
