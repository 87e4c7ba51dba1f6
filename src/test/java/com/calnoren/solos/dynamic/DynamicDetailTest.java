/*
 * Drives one post's detail screen as a logged-in user, with each step going to the backend
 * replacement and waited on through await, awaitToast or awaitText. The first test checks comment
 * rows, a new comment, a reply through its dialog, a comment like toggled twice, the post's image
 * opened in the full-screen viewer and a finger swipe to the next post. The second test checks
 * that a reply dialog, once cancelled and opened again, still submits after the activity is
 * recreated.
 */
package com.calnoren.solos.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.common.SimpleImageActivity;
import com.calnoren.solos.activity.dynamic.DynamicPagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A post with its comments, a reply, a comment like, its image and the swipe to the next post. */
public class DynamicDetailTest extends DynamicTestSupport {

	@Test
	public void commentsReplyLikeImageAndSwipe() {
		login("13800000001", "123456");
		MainActivity main = openPosts().get();
		DynamicPagerActivity detail = openDetail(main, (PullToRefreshListView) main.findViewById(R.id.list_dynamic), 0);
		View page = page(detail);
		PullToRefreshListView comments = (PullToRefreshListView) page.findViewById(R.id.list_dynamic_comment);
		// Row 0 of the comment list is the post itself, so comments start at row 1; subList(0, 3)
		// takes nickname, date and text.
		assertEquals(Arrays.asList("王强", "2024-06-28", "同感"), texts(row(comments, 1)).subList(0, 3));
		assertEquals("确实", texts(row(comments, 3)).get(2));

		EditText text = (EditText) page.findViewById(R.id.comment_text);
		// Text of spaces only is refused like empty text, with a toast and no request.
		text.setText("  ");
		page.findViewById(R.id.comment_button).performClick();
		assertEquals("请输入你的神评论", ShadowToast.getTextOfLatestToast());
		text.setText("说得对");
		page.findViewById(R.id.comment_button).performClick();
		awaitToast("评论成功");
		// The new comment comes first, dated 刚刚, and pushes the earlier comments down one row
		// each.
		assertEquals(Arrays.asList("张伟", "刚刚", "说得对"), texts(row(comments, 1)).subList(0, 3));
		// The post row's comment count, read after the new comment.
		assertEquals("4", ((TextView) row(comments, 0).findViewById(R.id.list_item_dynamic_reply_text)).getText().toString());

		// a reply to 王强's comment shows under it
		row(comments, 2).findViewById(R.id.list_item_dynamic_comment_reply_button).performClick();
		// Moves the clock on 100 ms so the dialog is shown before it is looked up.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.list_item_dynamic_comment_reply_cnt)).setText("我也觉得");
		dialog.findViewById(R.id.list_item_dynamic_comment_reply_submit).performClick();
		awaitToast("回复成功");
		// Lets the list redraw after the reply before its rows are read.
		settle();
		assertFalse(dialog.isShowing());
		// From the third text on: the comment's own text, the reply as "nickname：text", then the
		// like count.
		assertEquals(Arrays.asList("同感", "张伟：我也觉得", "0"), texts(row(comments, 2)).subList(2, 5));

		TextView likes = (TextView) row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve_text);
		row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve).performClick();
		// The like goes to the backend on another thread, so the count is waited for, not read at
		// once.
		awaitText(likes, "1");
		row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve).performClick();
		awaitText(likes, "0");

		// the post's image opens the full-screen viewer on that image
		((ViewGroup) row(comments, 0).findViewById(R.id.list_item_dynamic_image)).getChildAt(0).performClick();
		// The viewer gets its image URLs as a string list extra; the single URL points at the
		// backend replacement.
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Collections.singletonList("http://127.0.0.1:8088/img/photo.png"),
				viewer.getStringArrayListExtra("com.calnoren.solos.fragment.image_urls"));
		// Started by hand with the captured intent, as the system would.
		Activity images = Robolectric.buildActivity(SimpleImageActivity.class, viewer).setup().get();
		// The pager is the first child of the fragment's root view inside fragment_container.
		final ViewPager imagePager = (ViewPager) ((ViewGroup) ((ViewGroup) images.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
		assertEquals(1, imagePager.getAdapter().getCount());
		// The image loads off the main thread, so this waits until the page's ImageView has a
		// drawable.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) imagePager.getChildAt(0)).getDrawable() != null;
			}
		});

		// a swipe to the left shows the next post
		ViewPager pager = (ViewPager) detail.findViewById(R.id.dynamic_viewPager);
		// A left swipe across the whole width: down 10 px from the right edge, ten moves of (w −
		// 20) / 10 px every 30 ms, up at x = 10. For w = 480 each move is 46 px, from 470 to 10.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 300, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10, 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 10, 300, 0));
		// A second of looper time lets the pager finish scrolling to its new page.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList("李娜", "2024-06-27", "球场灯光又坏了"), texts(page(detail)).subList(0, 3));
	}

	@Test
	public void replyAfterRecreation() {
		login("13800000001", "123456");
		MainActivity main = openPosts().get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_dynamic);
		ListView lv = list.getRefreshableView();
		// Positions passed to performItemClick count header views, so the first post is at
		// getHeaderViewsCount().
		lv.performItemClick(row(list, 0), lv.getHeaderViewsCount(), 0);
		ActivityController<DynamicPagerActivity> detail = Robolectric.buildActivity(DynamicPagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		settle();
		PullToRefreshListView comments = (PullToRefreshListView) page(detail.get()).findViewById(R.id.list_dynamic_comment);
		// a reply closed at once, before its keyboard shows
		row(comments, 1).findViewById(R.id.list_item_dynamic_comment_reply_button).performClick();
		// idle() runs only what is due now, without moving the clock, so cancel comes before any
		// delayed step of the dialog.
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.list_item_dynamic_comment_reply_cancel).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		row(comments, 1).findViewById(R.id.list_item_dynamic_comment_reply_button).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// the device turns while the reply is open
		detail.recreate();
		settle();
		// The dialog looked up after recreation must still take text and submit.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.list_item_dynamic_comment_reply_cnt)).setText("我也觉得");
		dialog.findViewById(R.id.list_item_dynamic_comment_reply_submit).performClick();
		awaitToast("回复成功");
	}
}
