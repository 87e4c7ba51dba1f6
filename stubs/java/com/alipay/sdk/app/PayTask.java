package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK's PayTask. No payment is made: pay answers
 * resultStatus 6001 (cancelled, not paid), unless a test's own call set setPaidForTest(true).
 */
public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	/** Blocks like the real SDK; call it off the UI thread. */
	public String pay(String payInfo) {
		if (paid && payInfo != null && payInfo.length() > 0) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
