package com.calnoren.solos.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchResultDetailActivity;
import com.calnoren.solos.fragment.team.TeamMatchResultDetailFragment;
import com.calnoren.solos.model.TeamMatchLab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2400dp-tall screen lets the list lay out every row, since a ListView builds views only for
 * rows that fit.
 */
@Config(qualifiers = "h2400dp")
public class ResultsTest extends TeamTestSupport {

	/** My results with their badges; a score entered is marked and settled when the other side agrees. */
	@Test
	public void enterScoreAndAgree() {
		login("13800000001", "123456");
		// m04 雷霆 vs 猛龙 is over but has no score; m05 雷霆 beat 飓风 68:60
		assertEquals(Arrays.asList("雷霆战队", "", "", "未  完   成", "猛龙战队"), row("05-01 19:00"));
		assertEquals(Arrays.asList("雷霆战队", "68", "60", "胜       利", "飓风战队"), row("04-20 19:00"));
		View detail = result("05-01 19:00");
		// The first text is skipped. The next ten are red then blue: name, two figures, an empty
		// cell and the result.
		assertEquals(Arrays.asList("雷霆战队", "1", "30", "", "未  完   成", "猛龙战队", "2", "27", "", "未  完   成"),
				texts(detail).subList(1, 11));
		// Once a score is entered and waiting for the other side, the enter button is hidden.
		enter(detail, "80", "75");
		assertEquals(View.GONE, detail.findViewById(R.id.team_match_result_detail_enter).getVisibility());
		assertEquals(Arrays.asList("雷霆战队", "80", "75", "胜       利", "猛龙战队"), row("05-01 19:00"));

		relogin("13800000002"); // 李娜 captains 猛龙战队
		// The other captain answers the notice. Its text carries the score as red:blue.
		answer(notices(), "雷霆战队录入比分 80:75，请确认", "同意");
		relogin("13800000001");
		detail = result("05-01 19:00");
		assertEquals(Arrays.asList("33", "80", "胜       利"), Arrays.asList(text(detail, R.id.team_match_result_detail_red_score),
				text(detail, R.id.team_match_result_detail_red_the_score), text(detail, R.id.team_match_result_detail_red_result)));
		assertEquals("失       败", text(detail, R.id.team_match_result_detail_blue_result));
		// The gold badge marks the winning side only.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.team_match_result_detail_red_gold).getVisibility());
	}

	/** A dialog closed at once; scores only 0-100; a refused score may be entered again; blue win and draw badges; no entry before the match. */
	@Test
	public void scoreRulesAndResultDisplay() {
		login("13800000001", "123456");
		// A match still open for challengers cannot take a score.
		View open = result("06-01 19:00"); // m01 has no opponent yet
		assertEquals(View.GONE, open.findViewById(R.id.team_match_result_detail_enter).getVisibility());
		assertEquals("虚位以待", text(open, R.id.team_match_result_detail_blue_nme));

		View detail = result("05-01 19:00");
		// a dialog closed at once, before its keyboard shows
		detail.findViewById(R.id.team_match_result_detail_enter).performClick();
		// idle runs the click's posted work, so the dialog exists. It is cancelled before the 50
		// ms keyboard delay passes.
		shadowOf(getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.team_match_result_cancel).performClick();
		// The delayed keyboard task fires after the dialog is gone and must not fail. The second
		// tap then opens a new dialog.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		detail.findViewById(R.id.team_match_result_detail_enter).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText red = (EditText) dialog.findViewById(R.id.team_match_result_red_score);
		// Out-of-range and non-integer input are both refused as typed, before any submit, and the
		// field falls back to 0.
		for (String bad : new String[] { "101", "7.5" }) {
			red.setText(bad);
			awaitToast("请输入0-100间的分数");
			assertEquals("0", red.getText().toString());
			// Clearing toasts keeps the next awaitToast from matching the toast raised by the
			// previous value.
			ShadowToast.reset();
		}
		// Dismissed without submitting, so nothing is recorded.
		dialog.dismiss();
		enter(detail, "60", "70");
		// The row reads from the red side: 60:70 is a loss.
		assertEquals(Arrays.asList("雷霆战队", "60", "70", "失       败", "猛龙战队"), row("05-01 19:00"));
		detail = result("05-01 19:00");
		assertEquals("胜       利", text(detail, R.id.team_match_result_detail_blue_result));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.team_match_result_detail_blue_gold).getVisibility());

		relogin("13800000002");
		answer(notices(), "雷霆战队录入比分 60:70，请确认", "拒绝");
		relogin("13800000001");
		// refused: the scores conflict, the match is unfinished and a score may be entered again
		detail = result("05-01 19:00");
		assertEquals("未  完   成", text(detail, R.id.team_match_result_detail_red_result));
		// After a refusal the enter button is offered again, and a draw may be entered.
		enter(detail, "70", "70");
		assertEquals(Arrays.asList("雷霆战队", "70", "70", "平       局", "猛龙战队"), row("05-01 19:00"));
		detail = result("05-01 19:00");
		assertEquals(Arrays.asList("平       局", "平       局"), Arrays.asList(text(detail, R.id.team_match_result_detail_red_result),
				text(detail, R.id.team_match_result_detail_blue_result)));
		// A draw gives neither side the gold badge.
		assertEquals(View.GONE, detail.findViewById(R.id.team_match_result_detail_red_gold).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.team_match_result_detail_blue_gold).getVisibility());
	}

	/** The detail names a blue side that has no logo; the detail and its score dialog keep their match when the system rebuilds them. */
	@Test
	public void blueWithoutLogoAndRecreation() {
		// Only the blue name is set. The detail must draw with every other field, including the
		// logo, left unset.
		TeamMatchLab.Match match = new TeamMatchLab.Match();
		match.setBlueNm("猛龙战队");
		View shown = start(new Intent(RuntimeEnvironment.getApplication(), TeamMatchResultDetailActivity.class)
				.putExtra(TeamMatchResultDetailFragment.EXTRA_MATCH, match)).get().getWindow().getDecorView();
		assertEquals("猛龙战队", text(shown, R.id.team_match_result_detail_blue_nme));

		login("13800000001", "123456");
		Activity mine = myResults();
		clickRow(mine.findViewById(R.id.list_match), "05-01 19:00");
		// The detail's controller is kept so recreate can rebuild it as the system would.
		ActivityController<? extends Activity> c = nextController(mine);
		c.recreate();
		View detail = c.get().getWindow().getDecorView();
		assertEquals("猛龙战队", text(detail, R.id.team_match_result_detail_blue_nme));
		detail.findViewById(R.id.team_match_result_detail_enter).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// Recreated with the score dialog up. The submit that follows must still reach the same
		// match, as the row check shows.
		c.recreate();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.team_match_result_red_score)).setText("80");
		((EditText) dialog.findViewById(R.id.team_match_result_blue_score)).setText("75");
		dialog.findViewById(R.id.team_match_result_submit).performClick();
		awaitToast("录入比分成功，等待对方战队确认比分");
		assertEquals(Arrays.asList("雷霆战队", "80", "75", "胜       利", "猛龙战队"), row("05-01 19:00"));
	}

	/** The texts of my results' row for the match that starts at time, from the red name on (after the end time). */
	private static List<String> row(String time) {
		View list = myResults().findViewById(R.id.list_match);
		View row = find(list, time);
		// Climbs from the time text to the row, the direct child of the ListView, so texts covers
		// the whole row. If no row shows time, find gives null and this loop throws.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		List<String> t = texts(row);
		// Skips the start time and the end time after it.
		return t.subList(t.indexOf(time) + 2, t.size());
	}

	/** Opens the result detail of the match that starts at time from my results. */
	private static View result(String time) {
		Activity mine = myResults();
		clickRow(mine.findViewById(R.id.list_match), time);
		// Each call builds a fresh results list, so the detail reflects the current data.
		return next(mine).getWindow().getDecorView();
	}

	/** Enters the score through the detail's dialog. */
	private static void enter(View detail, String red, String blue) {
		detail.findViewById(R.id.team_match_result_detail_enter).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog opens the keyboard after 50 ms
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.team_match_result_red_score)).setText(red);
		((EditText) dialog.findViewById(R.id.team_match_result_blue_score)).setText(blue);
		dialog.findViewById(R.id.team_match_result_submit).performClick();
		awaitToast("录入比分成功，等待对方战队确认比分");
	}
}
