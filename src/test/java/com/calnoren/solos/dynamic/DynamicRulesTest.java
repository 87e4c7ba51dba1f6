/*
 * Checks rules shared by the post screens: comments come in pages of ten after the last shown
 * comment's id, likes toggle per user and agree between list, detail and server, and replies
 * render only under their own comment. Each test logs in, opens the posts tab and reads rows
 * through the list helpers, waiting on the backend with await, awaitText or awaitToast.
 */
package com.calnoren.solos.dynamic;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.dynamic.DynamicPagerActivity;
import com.calnoren.solos.model.DynamicLab;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the post screens rest on: comment pages by the last id, like toggles, reply rendering. */
public class DynamicRulesTest extends DynamicTestSupport {

	@Test
	public void commentsPageByLastCommentId() {
		login("13800000001", "123456");
		MainActivity main = openPosts().get();
		View page = page(openDetail(main, (PullToRefreshListView) main.findViewById(R.id.list_dynamic), 0));
		PullToRefreshListView comments = (PullToRefreshListView) page.findViewById(R.id.list_dynamic_comment);
		EditText text = (EditText) page.findViewById(R.id.comment_text);
		// Eight comments on top of the post's three give eleven: a first page of ten and one more.
		for (int i = 1; i <= 8; i++) {
			text.setText("评论" + i);
			page.findViewById(R.id.comment_button).performClick();
			// The field is cleared once a comment succeeds, so the next one is sent only after the
			// last has come back.
			awaitText(text, "");
		}
		// a refresh holds the newest page of ten (the post itself is item 0); pulling up brings the one
		// after the last shown
		pull(comments, false);
		ListView lv = comments.getRefreshableView();
		// Eleven rows: the post plus the ten newest comments, 评论8 down to 评论1 then two older ones.
		awaitCount(lv, 11);
		assertEquals("评论8", texts(row(comments, 1)).get(2));
		assertEquals("同感", texts(row(comments, 9)).get(2));
		pull(comments, true);
		awaitCount(lv, 12);
		assertEquals("确实", texts(row(comments, 11)).get(2));
		pull(comments, true);
		awaitToast("没有更多评论");
		// Still twelve rows after the refused pull: nothing was loaded twice.
		assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}

	@Test
	public void likesToggleForTheUserAcrossScreensAndServer() {
		login("13800000001", "123456");
		ActivityController<MainActivity> controller = openPosts();
		MainActivity main = controller.get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_dynamic);
		// The first post has two likes before this tap.
		row(list, 0).findViewById(R.id.list_item_dynamic_approve).performClick();
		awaitText((TextView) row(list, 0).findViewById(R.id.list_item_dynamic_approve_text), "3");

		// the detail shows the same post liked; taking the like back there shows in the list again
		controller.pause();
		DynamicPagerActivity detail = openDetail(main, list, 0);
		PullToRefreshListView comments = (PullToRefreshListView) page(detail).findViewById(R.id.list_dynamic_comment);
		TextView postLikes = (TextView) row(comments, 0).findViewById(R.id.list_item_dynamic_approve_text);
		assertEquals("3", postLikes.getText().toString());
		row(comments, 0).findViewById(R.id.list_item_dynamic_approve).performClick();
		awaitText(postLikes, "2");
		// 李娜's comment carries 张伟's like: a tap takes it back, and the server agrees
		row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve).performClick();
		// The row's like count goes from 1 to 0.
		awaitText((TextView) row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve_text), "0");
		pull(comments, false);
		// After a reload from the server the comment still shows 0.
		assertEquals("0", ((TextView) row(comments, 2).findViewById(R.id.list_item_dynamic_comment_approve_text)).getText().toString());

		controller.resume();
		settle();
		// The list shows the change made on the detail screen before any reload.
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.list_item_dynamic_approve_text)).getText().toString());
		pull(list, false);
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.list_item_dynamic_approve_text)).getText().toString());
		// The lab's flag for the first post reads "0" once the like is taken back.
		assertEquals("0", DynamicLab.getInstance(main).getDynamics().get(0).getCFlg());
	}

	@Test
	public void repliesShowUnderTheirCommentOnly() {
		login("13800000001", "123456");
		MainActivity main = openPosts().get();
		DynamicPagerActivity detail = openDetail(main, (PullToRefreshListView) main.findViewById(R.id.list_dynamic), 0);
		PullToRefreshListView comments = (PullToRefreshListView) page(detail).findViewById(R.id.list_dynamic_comment);
		// Row 1 is a comment with no replies: its reply area is gone.
		assertEquals(View.GONE, row(comments, 1).findViewById(R.id.dynamic_commnet_reply_text).getVisibility());

		row(comments, 2).findViewById(R.id.list_item_dynamic_comment_reply_button).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.list_item_dynamic_comment_reply_submit).performClick();
		// An empty reply is refused with a toast and the dialog stays open.
		assertEquals("请输入你的回复", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.list_item_dynamic_comment_reply_cnt)).setText("南门进");
		dialog.findViewById(R.id.list_item_dynamic_comment_reply_submit).performClick();
		awaitToast("回复成功");

		// from the server, each reply is a line "nickname：text" under its comment, in order
		pull(comments, false);
		View replies = row(comments, 2).findViewById(R.id.dynamic_commnet_reply_text);
		assertEquals(Arrays.asList("张伟：福田体育中心", "张伟：南门进"), texts(replies));
		assertEquals(View.GONE, row(comments, 3).findViewById(R.id.dynamic_commnet_reply_text).getVisibility());

		// a row that showed replies, reused for a comment without any, shows none
		ListView lv = comments.getRefreshableView();
		// Asks the wrapped adapter for position 3, the comment without replies, giving it row 2's
		// view (which shows replies) to reuse. Without headers, its positions match the row
		// numbers used here, the post being 0.
		View reused = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(3, row(comments, 2), lv);
		assertEquals("确实", texts(reused).get(2));
		assertEquals(Collections.emptyList(), texts(reused.findViewById(R.id.dynamic_commnet_reply_text)));
	}

	/**
	 * Counts only the data rows, leaving out the header and footer views the list carries.
	 */
	private static void awaitCount(final ListView lv, final int count) {
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == count;
			}
		});
	}
}
