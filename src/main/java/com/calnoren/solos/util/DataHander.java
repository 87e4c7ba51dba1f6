package com.calnoren.solos.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.calnoren.solos.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request envelope (BaseModel.toString()) to the server_url setting by HTTP POST on a
 * background thread, and hands the reply envelope back on the UI thread.
 */
public class DataHander {

	private static final String TAG = DataHander.class.getSimpleName();

	/**
	 * Both run on the UI thread. onPostExecute gets the reply text and is skipped when the request
	 * fails; onFinalize runs after every request, with null on success or the error text.
	 */
	public interface Callback {
		void onPostExecute(String result);

		void onFinalize(String exp);
	}

	/** Without a progress dialog. */
	public static void execute(Activity ctx, String json, Callback callback) {
		// No progress dialog and no message.
		execute(ctx, json, false, null, callback);
	}

	/** With a progress dialog showing progressMessage, or none when it is null. */
	public static void execute(Activity ctx, String json, String progressMessage, Callback callback) {
		execute(ctx, json, progressMessage != null, progressMessage, callback);
	}

	/** With a progress dialog when showProgress; a null message shows "正在加载...". */
	public static void execute(final Activity ctx, final String json, boolean showProgress,
			String progressMessage, final Callback callback) {
		final ProgressDialog pd;
		if (showProgress) {
			pd = new ProgressDialog(ctx);
			pd.setMessage(progressMessage != null ? progressMessage : "正在加载...");
			// A touch outside cannot dismiss it. Back still can, and that does not stop the
			// request.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		} else {
			pd = null;
		}
		// Read on the calling thread before the worker starts.
		final String url = ctx.getString(R.string.server_url);
		// Bound to the main looper, so both callbacks run on the UI thread whichever thread called
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result = null;
				String exp = null;
				try {
					result = post(url, json);
				} catch (Exception e) {
					Log.e(TAG, "request failed", e);
					// String.valueOf keeps exp non-null on failure, even when the exception has no
					// message.
					exp = String.valueOf(e.getMessage());
				}
				final String r = result;
				final String x = exp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Dismissed only while the activity is alive and the dialog still shows.
						if (pd != null && !ctx.isFinishing() && pd.isShowing()) {
							pd.dismiss();
						}
						// r is null only when the request failed. Then onPostExecute is skipped
						// and a toast is shown.
						if (r != null) {
							callback.onPostExecute(r);
						} else {
							Toast.makeText(ctx, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
						// Always runs, after onPostExecute on success.
						callback.onFinalize(x);
					}
				});
			}
		}.start();
	}

	private static String post(String url, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// 15 s to connect and 30 s per read. A timeout throws and takes the failure path.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			// The body is sent as UTF-8, matching the reply decoding below.
			out.write(json.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP statuses of 400 and above, so those take the failure
			// path too.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and failure alike.
			conn.disconnect();
		}
	}
}
