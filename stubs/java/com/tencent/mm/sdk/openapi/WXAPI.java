// Stand-in for the WeChat SDK's pay API (IWXAPI with PayReq; served by no registry), reduced to a plain class whose
// sendReq answers the pay result at once: no payment is made, it answers ERR_USER_CANCEL (not paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPI {

	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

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

	public int sendReq(PayReq req) {
		return ERR_USER_CANCEL;
	}
}
