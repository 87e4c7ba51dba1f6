package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's pay API (IWXAPI with PayReq), reduced to a plain class whose
 * sendReq answers the pay result at once. No payment is made: it answers ERR_USER_CANCEL (not
 * paid), unless a test's own call set setPaidForTest(true).
 */
public class WXAPI {

	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	private static boolean paid;

	public static class PayReq {
		public String appId;
		public String partnerId;
		public String prepayId;
		public String packageValue;
		public String nonceStr;
		public String timeStamp;
		public String sign;
	}

	public WXAPI(Context context, String appId) {
	}

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	/** The stand-in counts as an installed WeChat client. */
	public boolean isWXAppInstalled() {
		return true;
	}

	public int sendReq(PayReq req) {
		return paid && req.prepayId != null && req.prepayId.length() > 0 ? ERR_OK : ERR_USER_CANCEL;
	}
}
