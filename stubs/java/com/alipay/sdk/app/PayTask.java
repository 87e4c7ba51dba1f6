// Stand-in for the Alipay payment SDK's PayTask (served by no registry): no payment is made, pay answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers resultStatus 6001 (cancelled, not paid). The real SDK blocks, so callers run it off the UI thread. */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
