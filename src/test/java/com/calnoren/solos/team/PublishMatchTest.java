/*
 * Checks publishing a match from the match list. The add screen is opened from the action bar and
 * filled through its team and mode pickers and two date dialogs, then submitted. The submit is
 * refused first with no team and then with an empty address, and the screen stays open after the
 * second refusal. With both set, the screen finishes, and the list, reloaded when it resumes, ends
 * with the new match. pickDate sets one fixed day and a whole hour through the dialog that a date
 * field opens.
 */
package com.calnoren.solos.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.MatchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PublishMatchTest extends TeamTestSupport {

	/** Publish a match from the match list; without a team or an address it is refused. */
	@Test
	@Config(qualifiers = "h2400dp")
	public void publishMatch() {
		login("13800000001", "123456");
		ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class).setup();
		Activity list = controller.get();
		settle();
		ViewGroup bar = (ViewGroup) list.findViewById(R.id.gd_action_bar);
		// The action bar's last child is the button that opens the add screen, as the title check
		// below confirms.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Activity add = next(list);
		assertEquals("发布赛事", text(add.getWindow().getDecorView(), R.id.gd_action_bar_title));
		add.findViewById(R.id.team_match_detail_resp).performClick();
		awaitToast("请选择一个战队");

		// Choosing a team fills the address with that team's own address, which the next check
		// reads.
		pick(add, add.findViewById(R.id.team_match_detail_bg_img), "苍狼战队");
		assertEquals("深圳市盐田区盐田路45号", text(add.getWindow().getDecorView(), R.id.team_match_detail_site_addr));
		pick(add, add.findViewById(R.id.team_match_detail_mode), "3 V 3");
		assertEquals("3 V 3", text(add.getWindow().getDecorView(), R.id.team_match_detail_mode));
		// The start is 19:00 and the end 21:00 on the same day; each field then shows the date and
		// time on two lines.
		pickDate(add, R.id.team_match_detail_bgn, 19);
		pickDate(add, R.id.team_match_detail_end, 21);
		assertEquals("2031-01-10\n21:00", text(add.getWindow().getDecorView(), R.id.team_match_detail_end));
		((EditText) add.findViewById(R.id.team_match_detail_site_addr)).setText("");
		add.findViewById(R.id.team_match_detail_resp).performClick();
		awaitToast("请填写赛场地址");
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.team_match_detail_site_addr)).setText("深圳湾体育中心");
		((EditText) add.findViewById(R.id.team_match_detail_fee)).setText("20");
		add.findViewById(R.id.team_match_detail_resp).performClick();
		awaitToast("赛事发布成功");
		assertTrue(add.isFinishing());
		// The list is the same instance throughout; it is only cycled through pause and resume,
		// not rebuilt.
		controller.pause().resume(); // back on the list, which reloads
		settle();
		List<String> rows = texts(list.findViewById(R.id.list_match));
		// With n texts, subList(n - 7, n - 1) takes six and skips the last one; the site shows
		// 自选场地 rather than the address typed, and the fee 20 shows as 20.0.
		assertEquals(Arrays.asList("苍狼战队", "3V3", "自选场地", "01-10 19:00", "01-10 21:00", "20.0"),
				rows.subList(rows.size() - 7, rows.size() - 1));
	}

	/** Picks 2031-01-10 at hour:00 in the date picker that tapping the field opens. */
	private static void pickDate(Activity add, int field, int hour) {
		add.findViewById(field).performClick();
		settle();
		// The date dialog is the latest one shown. updateDate takes a zero-based month, so 0 gives
		// January and the field reads 2031-01-10.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.dialog_date_picker_date)).updateDate(2031, 0, 10);
		((TimePicker) d.findViewById(R.id.dialog_date_picker_time)).setCurrentHour(hour);
		((TimePicker) d.findViewById(R.id.dialog_date_picker_time)).setCurrentMinute(0);
		// The positive button writes the chosen date and time back into the field that opened the
		// dialog.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
