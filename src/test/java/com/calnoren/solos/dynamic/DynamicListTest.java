package com.calnoren.solos.dynamic;

import android.widget.TextView;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The post list by tag, older posts on pull up, liking a post. */
public class DynamicListTest extends DynamicTestSupport {

	@Test
	public void tagsPullUpAndLike() {
		login("13800000001", "123456");
		MainActivity main = openPosts().get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_dynamic);
		// The newest post comes first.
		assertEquals(Arrays.asList("张伟", "2024-06-28", "今天的裁判太离谱了"), texts(row(list, 0)).subList(0, 3));

		pull(list, true);
		// Pulling up appends four older posts, for 14 in all.
		awaitIds(main, 14);
		assertEquals(Arrays.asList("d11", "d12", "d13", "d14"), ids(main).subList(10, 14));

		// Each tag, followed by the two posts its list holds.
		String[][] tags = { { "装备", "d15", "d16" }, { "技术", "d17", "d18" }, { "情感", "d19", "d20" } };
		for (String[] tag : tags) {
			clickText(main.findViewById(R.id.dynamic_tag), tag[0]);
			awaitIds(main, tag[1], tag[2]);
		}
		// past the oldest post of a tag: nothing more, and nothing loaded twice
		pull(list, true);
		awaitToast("没有更多动态");
		// The list still holds exactly the tag's two posts, with none repeated.
		assertEquals(Arrays.asList("d19", "d20"), ids(main));
		clickText(main.findViewById(R.id.dynamic_tag), "吐槽");
		awaitIds(main, 10);

		// d01 has two likes, not 张伟's: a tap adds his, a second tap takes it back
		TextView count = (TextView) row(list, 0).findViewById(R.id.list_item_dynamic_approve_text);
		assertEquals("2", count.getText().toString());
		row(list, 0).findViewById(R.id.list_item_dynamic_approve).performClick();
		awaitText(count, "3");
		row(list, 0).findViewById(R.id.list_item_dynamic_approve).performClick();
		awaitText(count, "2");
	}
}
