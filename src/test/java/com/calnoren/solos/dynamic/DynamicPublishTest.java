/*
 * Publishes posts from the posts tab and checks where they land. A post published under the tag
 * the main list is filtered on goes to the top of that list at once and stays first after a reload
 * from the server; a post under another tag leaves the list as it was. openPublish pauses the main
 * screen and starts the publish screen from the intent the tap produced, so each publish is
 * followed by resuming the main controller and settle.
 */
package com.calnoren.solos.dynamic;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.dynamic.DynamicPublishActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post from the post list. */
public class DynamicPublishTest extends DynamicTestSupport {

	/** Taps 添加 on the posts tab and opens the publish screen it starts. */
	private static Activity openPublish(ActivityController<MainActivity> controller, View list) {
		// The 添加 action bar item is found by its content description, which
		// FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches.
		ArrayList<View> add = new ArrayList<View>();
		((View) list.getParent()).findViewById(R.id.gd_action_bar).findViewsWithText(add, "添加", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		add.get(0).performClick();
		// Paused as the system would while the publish screen is in front.
		controller.pause();
		return Robolectric.buildActivity(DynamicPublishActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void publishedPostLeadsListOfItsTagAndServer() {
		login("13800000001", "123456");
		ActivityController<MainActivity> controller = openPosts();
		MainActivity main = controller.get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_dynamic);
		clickText(main.findViewById(R.id.dynamic_tag), "技术");
		awaitIds(main, "d17", "d18");

		Activity pub = openPublish(controller, list);
		// With no content the publish screen refuses with a toast and stays open.
		pub.findViewById(R.id.dynamic_publish_btn).performClick();
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());

		((EditText) pub.findViewById(R.id.dynamic_publish_cnt)).setText("新学的后仰跳投");
		// tag_2 is the tag whose posts the 技术 list takes, as the asserts below show.
		pub.findViewById(R.id.dynamic_publish_tag_2).performClick();
		pub.findViewById(R.id.dynamic_publish_btn).performClick();
		awaitToast("发布成功");
		controller.resume();
		settle();
		// The new post's id is assigned by the server, so it is read from the list rather than
		// known in advance.
		String id = ids(main).get(0);
		assertEquals(Arrays.asList(id, "d17", "d18"), ids(main));
		assertEquals(Arrays.asList("张伟", "刚刚", "新学的后仰跳投"), texts(row(list, 0)).subList(0, 3));

		// a post under another tag stays out of the 技术 list
		final Activity other = openPublish(controller, list);
		((EditText) other.findViewById(R.id.dynamic_publish_cnt)).setText("新球鞋到了");
		other.findViewById(R.id.dynamic_publish_tag_1).performClick();
		other.findViewById(R.id.dynamic_publish_btn).performClick();
		// No toast is awaited here, so the screen's finishing marks the publish as done.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return other.isFinishing();
			}
		});
		controller.resume();
		settle();
		assertEquals(Arrays.asList(id, "d17", "d18"), ids(main));

		// the server lists it first under its tag
		pull(list, false);
		awaitIds(main, id, "d17", "d18");
		clickText(main.findViewById(R.id.dynamic_tag), "吐槽");
		awaitIds(main, 10);
		assertFalse(ids(main).contains(id));
	}
}
