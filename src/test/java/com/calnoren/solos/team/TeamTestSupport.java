package com.calnoren.solos.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.common.Config;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the team and match tests: starting the next screen, finding texts, pulling lists. */
public abstract class TeamTestSupport extends AppTestSupport {

	/** Logs in as another seeded user (password 123456). */
	protected void relogin(String mobile) {
		// USER_INFO is cleared first, so the next login does not run with the current user still
		// set.
		Config.USER_INFO = null;
		login(mobile, "123456");
	}

	/** Opens my teams from the main screen's menu. */
	protected static Activity myTeams() {
		// A fresh main screen each time, so the list opened loads anew rather than being reused.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_team).performClick();
		Activity mine = next(main);
		settle();
		return mine;
	}

	/** Opens the team named name from my teams. */
	protected static Activity myTeam(String name) {
		Activity mine = myTeams();
		clickRow(mine.findViewById(R.id.list_order), name);
		Activity detail = next(mine);
		settle();
		return detail;
	}

	/** Opens my results from the main screen's menu. */
	protected static Activity myResults() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_match).performClick();
		Activity mine = next(main);
		settle();
		return mine;
	}

	/** Opens the notices from the main screen's menu. */
	protected static Activity notices() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_message).performClick();
		Activity notices = next(main);
		settle();
		return notices;
	}

	/** Answers the notice that says text by its swipe menu item (同意 or 拒绝). */
	protected static void answer(Activity notices, String text, String answer) {
		View row = find(notices.findViewById(R.id.list_message), text);
		// Climbs from the matched text to the row, the direct child of the ListView.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		// The answer is searched for only within that row, so another notice's button is never
		// tapped.
		find(row, answer).performClick();
		awaitToast("消息发送成功");
	}

	/** Taps the list row that shows text. */
	protected static void clickRow(View list, String text) {
		// list must be the pull-to-refresh wrapper. Its inner ListView takes the click, so passing
		// a plain ListView fails the cast.
		ListView lv = (ListView) ((PullToRefreshBase<?>) list).getRefreshableView();
		View row = find(lv, text);
		// performItemClick hands the listener the row's adapter position, headers included, as a
		// real tap would.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		settle();
	}

	/** Tapping opener starts a picker for a result: picks the row that shows text there and hands the result back. */
	protected static void pick(Activity from, View opener, String text) {
		opener.performClick();
		// Robolectric only records a started activity, so the picker is built from the recorded
		// intent.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		Activity picker = start(request.intent).get();
		settle();
		clickRow(picker.findViewById(R.id.list_team), text);
		picker.findViewById(R.id.team_match_ensure).performClick();
		// The picker's result code and intent are fed back to from, as returning from the picker
		// would.
		shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Lets the system rebuild the picker c runs, then picks the row that shows text there and confirms. */
	protected static void recreateAndPick(ActivityController<? extends Activity> c, String text) {
		// settle on both sides of recreate, so the rows are loaded in the rebuilt picker before
		// clickRow looks for text.
		settle();
		c.recreate();
		settle();
		Activity picker = c.get();
		clickRow(picker.findViewById(R.id.list_team), text);
		picker.findViewById(R.id.team_match_ensure).performClick();
	}

	/** How many of the star images under level are filled. */
	protected static int stars(View level) {
		ViewGroup images = (ViewGroup) level;
		int n = 0;
		for (int i = 0; i < images.getChildCount(); i++) {
			// A star counts as filled only if its drawable came from star_blod2. Any other
			// drawable counts as empty.
			if (shadowOf(((ImageView) images.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_blod2) {
				n++;
			}
		}
		return n;
	}

	/** The text of the TextView with that id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view of that type under root (depth first), or null. */
	protected static <T extends View> T first(View root, Class<T> type) {
		// root itself is checked before its children.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// For a leaf that is no ViewGroup, the loop never runs and the result is null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T v = first(((ViewGroup) root).getChildAt(i), type);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
}
