package com.calnoren.solos.common;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay: hands the order's pay string (getPayData, CMrk "2") to the SDK's PayTask off the UI
 * thread and tells the user the outcome. resultStatus 9000 means paid.
 */
public class AliPay {

	private Activity mActivity;

	public AliPay(Activity activity) {
		mActivity = activity;
	}

	public void checkAndPay(final String payInfo) {
		// PayTask.pay blocks until the payment ends, so it runs on its own thread. The toast is
		// posted back to the UI thread.
		new Thread() {
			@Override
			public void run() {
				final String result = new PayTask(mActivity).pay(payInfo);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result, or any status other than 9000, reads as a failure.
						boolean paid = result != null && result.contains("resultStatus={9000}");
						Toast.makeText(mActivity, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
