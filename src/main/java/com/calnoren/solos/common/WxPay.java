package com.calnoren.solos.common;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPI;

/**
 * WeChat pay: the order's pay data (getPayData, CMrk "1") holds the WeChat pay request fields
 * appid, partnerid, prepayid, package, noncestr, timestamp and sign. errCode 0 means paid.
 */
public class WxPay {

	private Activity mActivity;

	public WxPay(Activity activity) {
		mActivity = activity;
	}

	public void pay(JSONObject payInfo) {
		// The appid is used both to build the API object and in the request.
		WXAPI api = new WXAPI(mActivity, payInfo.getString("appid"));
		WXAPI.PayReq req = new WXAPI.PayReq();
		// A missing key reads as null from getString and is passed on as null.
		req.appId = payInfo.getString("appid");
		req.partnerId = payInfo.getString("partnerid");
		req.prepayId = payInfo.getString("prepayid");
		req.packageValue = payInfo.getString("package");
		req.nonceStr = payInfo.getString("noncestr");
		req.timeStamp = payInfo.getString("timestamp");
		req.sign = payInfo.getString("sign");
		int errCode = api.sendReq(req);
		// The toast rests only on the code sendReq returns.
		Toast.makeText(mActivity, errCode == WXAPI.ERR_OK ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
	}
}
