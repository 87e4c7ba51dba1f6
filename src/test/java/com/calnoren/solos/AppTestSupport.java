package com.calnoren.solos;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.model.MessageLab;
import com.calnoren.solos.model.OrderLab;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.DataHander;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend replacement on the port that server_url names, with the app's
 * singletons and session cleared, and helps wait for requests that run on background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected Backend backend;

	/** Screens that count down to a new code, closed after the test so that no countdown reaches the next one. */
	private final List<ActivityController<? extends Activity>> countdowns = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startBackend() throws Exception {
		// Clears the session an earlier test's login left, so each test starts logged out.
		Config.TOKEN = "";
		Config.USER_INFO = null;
		// Each lab keeps a static instance of its own type; nulling every such field keeps one
		// test's posts, teams or orders out of the next.
		for (Class<?> lab : new Class<?>[] { DynamicLab.class, MessageLab.class, OrderLab.class,
				SiteLab.class, TeamLab.class, TeamMatchLab.class }) {
			for (Field f : lab.getDeclaredFields()) {
				if (f.getType() == lab) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The port is fixed because server_url names it; the image URLs the tests expect carry it
		// too.
		backend = Backend.start(8088);
	}

	@After
	public void stopBackend() {
		// Countdown screens are destroyed before settle(), since a running countdown keeps posting
		// to the main looper.
		for (ActivityController<? extends Activity> screen : countdowns) {
			screen.destroy();
		}
		// Requests still under way finish here, so that their replies can't reach the next test.
		settle();
		backend.stop();
	}

	/** Runs the main looper until the condition holds (requests to the backend run on other threads). */
	protected static void await(Callable<Boolean> condition) {
		// Ten seconds of wall time. Each pass runs the looper before it checks the condition, so a
		// reply posted by a background thread is handled first.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				// Gives background threads time to run between passes.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Only exceptions thrown by the condition are wrapped; the AssertionError from fail()
			// is an Error and passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until no request to the backend or image load is under way and nothing is left to run. */
	protected static void settle() {
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					// a request's thread counts from its start, before its first frame is on its stack
					if (thread.getKey().getClass().getName().startsWith(DataHander.class.getName() + "$")) {
						return false;
					}
					for (StackTraceElement e : thread.getValue()) {
						// The image loader shows up only as a frame on some thread's stack, so the
						// stacks are searched.
						if (e.getClassName().equals("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")) {
							return false;
						}
					}
				}
				// Checked last, because a request that has just finished posts its reply to the
				// main looper.
				return shadowOf(getMainLooper()).isIdle();
			}
		});
	}

	/** Waits until the latest toast says text. */
	protected static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Logs in through the login screen, as a user does. */
	protected void login(String mobile, String password) {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.CMob)).setText(mobile);
		((EditText) activity.findViewById(R.id.CPwd)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Config.USER_INFO != null;
			}
		});
		// Login may start further requests after USER_INFO is set; they finish here before the
		// test goes on.
		settle();
	}

	/** The texts of the shown TextViews under view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// GONE and INVISIBLE views are skipped together with all of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Starts, as the system would, the activity that from last asked for. */
	protected static ActivityController<? extends Activity> nextController(Activity from) {
		// from must have started an activity; otherwise getNextStartedActivity returns null.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the activity that intent names, as the system would. */
	protected static ActivityController<? extends Activity> start(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that controller started, to be closed after the test: it may count down to a new code. */
	protected <T extends Activity> T countdown(ActivityController<T> controller) {
		countdowns.add(controller);
		return controller.get();
	}

	/** The activity that from last asked for, started. */
	protected static Activity next(Activity from) {
		return nextController(from).get();
	}

	/** The first shown TextView under root whose text is text, or null. */
	protected static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Types text into the EditText with the given id. */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Pulls the list by finger, as a user does: scrolled to its end and up past it (load more), or
	 * to its start and down past it (reload); then waits for the load.
	 */
	protected static void pull(final PullToRefreshListView list, boolean up) {
		ListView lv = list.getRefreshableView();
		// Pulling up needs the list at its end, and pulling down needs it at its start; for 12
		// rows up selects row 10.
		lv.setSelection(up ? lv.getCount() - 2 : 0);
		// Lets the selection take effect before the first touch.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger starts at the centre and moves 20 steps of 30 px, 600 px in all.
		int x = list.getWidth() / 2, y = list.getHeight() / 2, dy = up ? -30 : 30;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		}
		// Lifted 100 ms after the last move (t + 200), at the last move's position.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy * 20, 0));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		// The refresh flag can clear before follow-up requests and image loads are done.
		settle();
	}

	/** The class name of the next activity that activity started, or null. */
	protected static String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
