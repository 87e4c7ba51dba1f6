package com.calnoren.solos.dynamic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.dynamic.DynamicPagerActivity;
import com.calnoren.solos.activity.dynamic.DynamicPublishActivity;
import com.calnoren.solos.model.DynamicLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Post tests run on a tall screen, so that a page of a list fits and both of its ends can be
 * pulled as a finger does.
 */
@Config(qualifiers = "h2400dp")
public abstract class DynamicTestSupport extends AppTestSupport {

	/** Opens the posts tab of the main screen, once its first page is in (log in first). */
	protected ActivityController<MainActivity> openPosts() {
		// setup() runs the screen through create, start and resume, so the tab can be tapped at
		// once.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_tab_dynamic).performClick();
		// Waits until exactly ten posts are loaded; a list that holds more or fewer never matches.
		awaitIds(main.get(), 10);
		// Lets the list lay out its rows, so row() finds a view for each shown item.
		settle();
		return main;
	}

	/** Taps the list row at position and opens the post detail it starts, once its comments are in. */
	protected static DynamicPagerActivity openDetail(Activity host, PullToRefreshListView list, int position) {
		// ListView positions count header views, but the position given here is the adapter's.
		ListView lv = list.getRefreshableView();
		// For example, position 0 with one header is ListView position 1.
		lv.performItemClick(row(list, position), position + lv.getHeaderViewsCount(), 0);
		// Robolectric only records the started intent; this builds the detail from it. The intent
		// is consumed, so a second call sees the next one.
		DynamicPagerActivity detail = Robolectric.buildActivity(DynamicPagerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		settle();
		return detail;
	}

	/** The shown page of a post detail. */
	protected static View page(DynamicPagerActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.dynamic_viewPager);
		// The cast needs the adapter to hand out fragments; the view is null until that fragment
		// has been created.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** Publishes a post through the publish screen, which closes when the server has it. */
	protected static void publish(String text, int tagId) {
		final Activity pub = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
		((EditText) pub.findViewById(R.id.dynamic_publish_cnt)).setText(text);
		// The tag is picked after the text and before the publish tap.
		pub.findViewById(tagId).performClick();
		pub.findViewById(R.id.dynamic_publish_btn).performClick();
		// The screen finishes only when the publish succeeds, so a refused post leaves this wait
		// unmet.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pub.isFinishing();
			}
		});
	}

	/** The ids of the posts the lists show, in order. */
	protected static List<String> ids(Context c) {
		List<String> out = new ArrayList<String>();
		// Reads the shared DynamicLab list, so every screen built on the same context sees the
		// same ids.
		for (DynamicLab.Dynamic d : DynamicLab.getInstance(c).getDynamics()) {
			out.add(d.getCDynamicId());
		}
		return out;
	}

	protected static void awaitIds(final Context c, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ids(c).size() == count;
			}
		});
	}

	protected static void awaitIds(final Context c, final String... expected) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// List.equals compares in order; with no ids given it waits for an empty list.
				return ids(c).equals(Arrays.asList(expected));
			}
		});
	}

	protected static void awaitText(final TextView view, final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// getText is a CharSequence, so it is turned into a String before the exact
				// compare.
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Taps the button under group that shows text. */
	protected static void clickText(View group, String text) {
		// Only touchable views are searched, and the first match in their order is the one tapped.
		for (View v : group.getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The row the list shows for the adapter's item at position. */
	protected static View row(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		// getChildAt counts only the visible rows, so the first visible position is taken off. For
		// example, position 3 with one header and first visible 2 gives child 2. The result is
		// null once the row is scrolled out.
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}
}
