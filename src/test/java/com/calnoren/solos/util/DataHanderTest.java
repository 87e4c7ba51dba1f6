/*
 * Calls DataHander.execute twice with the same version request and a callback that records each
 * call in order. With the backend up, a progress dialog shows; the callback then gets the reply's
 * status code, followed by a finalize with no error, and the dialog closes. With the backend
 * stopped, a failure toast shows, only finalize runs, it carries an error, and the dialog closes.
 */
package com.calnoren.solos.util;

import android.app.Activity;

import com.calnoren.solos.AppTestSupport;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.model.BaseModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DataHander answers on the UI thread: onPostExecute with the reply, never with null, then onFinalize. */
public class DataHanderTest extends AppTestSupport {

	@Test
	public void replyThenFinalizeAndOnlyFinalizeWhenServerIsDown() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		DataHander.Callback callback = new DataHander.Callback() {
			public void onPostExecute(String result) {
				// Only the parsed status code is recorded, 0 for this request, so the check does
				// not depend on the rest of the reply.
				calls.add("post " + new BaseModel(result, null).getStatusCode());
			}

			public void onFinalize(String exp) {
				calls.add("final " + (exp == null ? "ok" : "failed"));
			}
		};
		BaseModel model = new BaseModel();
		model.setMethod("kdongBizAction.getVersion");
		DataHander.execute(a, model.toString(), "正在加载...", callback);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitCalls(calls, 2);
		assertEquals("[post 0, final ok]", calls.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		calls.clear();
		backend.stop();
		DataHander.execute(a, model.toString(), "正在加载...", callback);
		awaitToast("网络连接失败，请稍后重试");
		awaitCalls(calls, 1);
		// Settling before the comparison gives any late onPostExecute a chance to arrive, so its
		// absence is actually checked.
		settle();
		assertEquals("[final failed]", calls.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Waits until at least n calls are recorded, handing the condition to await as a Callable.
	 */
	private static void awaitCalls(final List<String> calls, final int n) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return calls.size() >= n;
			}
		});
	}
}
