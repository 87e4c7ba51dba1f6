/*
 * End-to-end tests of the notice list. Through openNotices, a second user's client posts requests
 * straight to the backend over HTTP to create a challenge notice and a score notice for u1. Then
 * u1 logs in through the app and reads, swipes open and answers the notices. The row helper finds
 * a notice by its text in the list field that openNotices sets, so openNotices must run before
 * swipe, answerAll or any row lookup. After answering, the tests read statuses, matches, team
 * members and the team ranking back through the same HTTP helper to check what the backend stored.
 */
package com.calnoren.solos.slide;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.MessageLab.Message;
import com.calnoren.solos.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends AppTestSupport {

	/**
	 * The four notice kinds that answerAll works through, matched as substrings of each message's
	 * content. openNotices waits on the last one, the score entry, as the sign that the list has
	 * loaded.
	 */
	private static final String[] KINDS = { "申请加入战队", "请假", "向你发起挑战", "录入比分" };

	/**
	 * The inner list of the pull-to-refresh view on the notice screen. It stays null until
	 * openNotices sets it, and row reads it on every lookup.
	 */
	private ListView list;

	/** One request to the backend, as the user of token (another user's client). */
	private static JSONObject call(String token, String method, String data) throws Exception {
		// Builds the request envelope of token, method name and data. The data is parsed from the
		// lenient JSON text the callers write with single quotes and bare keys.
		JSONObject env = new JSONObject();
		env.put("access_token", token);
		env.put("method", method);
		env.put("data", JSON.parseObject(data));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/api").openConnection();
		c.setDoOutput(true);
		// Writing a body with doOutput set makes the connection send a POST. The reply is then
		// read byte by byte until end of stream and decoded as UTF-8.
		c.getOutputStream().write(env.toJSONString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		JSONObject reply = JSON.parseObject(out.toString("UTF-8"));
		// Every call must come back with status "0"; otherwise the test fails, with the backend's
		// message as the assertion text.
		assertEquals(reply.getString("message"), "0", reply.getString("status"));
		return reply;
	}

	private static String token(String mobile) throws Exception {
		// Logs in with an empty token and the fixture password hashed by the app's own StringUtil,
		// so the backend gets the same credential the app sends. Returns that user's access token
		// from the reply.
		return call("", "kdongBizAction.login", "{CMob:'" + mobile + "',CPwd:'" + StringUtil.encodeMD5Password("123456") + "'}")
				.getJSONObject("data").getString("CAccessToken");
	}

	/** u2 challenges u1's team t01 and enters a 1:3 score for m04 (t01 vs t02); then u1 opens the notices. */
	private void openNotices() throws Exception {
		String u2 = token("13800000002");
		// u2's team t07 challenges t01 on a future date, which creates the challenge notice.
		call(u2, "kdongMatchBizAction.addMatchMessage", "{CRedId:'t07',CBlueId:'t01',TBgnTm:'2030-07-01 19:00',"
				+ "TEndTm:'2030-07-01 21:00',CAddrTxt:'体育馆',CType:'3'}");
		// Enters a 1:3 score for m04, which creates the score-entry notice.
		call(u2, "kdongDynamicBizAction.addCommentReply", "{CMatchId:'m04',redScore:'1',blueScore:'3'}");
		login("13800000001", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_message).performClick();
		Activity notices = next(main);
		list = ((PullToRefreshListView2) notices.findViewById(R.id.list_message)).getRefreshableView();
		// The notice list loads asynchronously, so the test waits until the score-entry row can be
		// found.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return row(KINDS[3]) != null;
			}
		});
	}

	/** The row of the notice whose text contains text, scrolled into view. */
	private View row(String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			Object item = list.getItemAtPosition(pos);
			if (item instanceof Message && ((Message) item).getCCnt().contains(text)) {
				// setSelection scrolls the item into view, and idling the main looper lets the
				// list lay it out. Only after that does the child index below resolve, since
				// children are counted from the first visible position: item 7 with first visible
				// 5 is child 2.
				list.setSelection(pos);
				shadowOf(getMainLooper()).idle();
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	/** Swipes the row left as a finger does; true when its menu is then open. */
	private boolean swipe(String text) {
		View row = row(text);
		// Takes the vertical middle of the row, so every touch event lands inside it.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes from 10 px inside the right edge to 10 px from the left, in growing
		// steps, 10 ms apart. The up event at 50 ms ends it at the left.
		float[] xs = { list.getWidth() - 10, list.getWidth() - 60, list.getWidth() - 150, 10 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		settle();
		// The menu counts as open when the row's second child starts left of the row's width.
		return ((ViewGroup) row).getChildAt(1).getLeft() < row.getWidth();
	}

	private static boolean statusShown(View row) {
		return row.findViewById(R.id.message_status).getVisibility() == View.VISIBLE;
	}

	/** Answers each pending notice by its menu item. */
	private void answerAll(String answer) {
		for (final String kind : KINDS) {
			// A pending notice must open its menu. The second swipe, after the answer, must not
			// open it.
			assertTrue(kind, swipe(kind));
			find(row(kind), answer).performClick();
			// The answer is applied asynchronously; the status label appearing on the row marks
			// that it has taken effect.
			await(new Callable<Boolean>() {
				public Boolean call() {
					return statusShown(row(kind));
				}
			});
			assertFalse(kind, swipe(kind));
		}
	}

	/** Status and read flag of each of my notices, sorted. */
	private static String statuses() throws Exception {
		List<String> s = new ArrayList<String>();
		JSONArray a = call(Config.TOKEN, "kdongMessageBizAction.showMessageList", "{NPageSize:10}").getJSONArray("data");
		for (int i = 0; i < a.size(); i++) {
			// Each entry is CStatus followed by CFlg, so status 1 with flag 1 gives "11". Sorting
			// removes any dependence on the order the server returns them in.
			s.add(a.getJSONObject(i).getString("CStatus") + a.getJSONObject(i).getString("CFlg"));
		}
		Collections.sort(s);
		return s.toString();
	}

	private static String myMatches() throws Exception {
		return call(Config.TOKEN, "kdongMatchBizAction.getMatch4Me", "{}").getJSONArray("data").toJSONString();
	}

	private static String members() throws Exception {
		return call(Config.TOKEN, "kdongTeamBizAction.getTeamUserLists", "{CTeamId:'t01'}").getJSONArray("data").toJSONString();
	}

	@Test
	public void readAndAgree() throws Exception {
		openNotices();
		// Opening a notice marks it read. Before the click the row shows no status and afterwards
		// it does, and exactly one of the four notices then has flag 1 while its status is still
		// 0.
		final View leave = row("请假");
		assertFalse(statusShown(leave));
		list.performItemClick(leave, list.getPositionForView(leave), 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return statusShown(leave);
			}
		});
		assertEquals("[00, 00, 00, 01]", statuses());

		// Agreeing to all four notices leaves each at status 1 and read. u6 then appears among
		// t01's members, the challenged match shows the agreed date, and the 1:3 score is stored.
		answerAll("同意");
		assertEquals("[11, 11, 11, 11]", statuses());
		assertTrue(members().contains("\"u6\""));
		String matches = myMatches();
		assertTrue(matches.contains("2030-07-01"));
		assertTrue(matches.contains("\"CRedScore\":\"1\""));
		// t02 won 3:1 and had 27 points
		JSONArray teams = call(Config.TOKEN, "kdongTeamBizAction.getHotTeamList", "{}").getJSONArray("data");
		// The second entry of the hot team list must be t02, with 30 points after the win.
		assertEquals("t02", teams.getJSONObject(1).getString("CTeamId"));
		assertEquals(30, teams.getJSONObject(1).getIntValue("NScore"));
	}

	@Test
	public void refuseAndWhichSwipe() throws Exception {
		// u2's team takes up a match u1 published: a notice with nothing to answer
		call(token("13800000001"), "kdongMatchBizAction.createMatch", "{CRedId:'t01',TBgnTm:'2029-01-01 10:00',"
				+ "TEndTm:'2029-01-01 12:00',CAddrTxt:'体育馆',CType:'3'}");
		String u2 = token("13800000002");
		String id = call(u2, "kdongMatchBizAction.getMatchListAll", "{}").getJSONArray("data").getJSONObject(0).getString("CMatchId");
		call(u2, "kdongMatchBizAction.Challenge", "{CMatchId:'" + id + "',CBlueId:'t07'}");
		openNotices();
		// The match-taken notice has nothing to answer, so swiping it opens no menu. After
		// refusing, the four answerable notices are at status 2 and read, while that one stays
		// "00".
		assertFalse(swipe("接受了你发布的比赛"));
		answerAll("拒绝");
		assertEquals("[00, 21, 21, 21, 21]", statuses());
		assertFalse(members().contains("\"u6\""));
		String matches = myMatches();
		assertFalse(matches.contains("2030-07-01"));
		// The refused challenge's date is absent from u1's matches, and a match with status 3 is
		// listed.
		assertTrue(matches.contains("\"CStatus\":\"3\""));
	}
}
