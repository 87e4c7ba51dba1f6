/*
 * Wraps a single fastjson JSONObject that serves two roles. The no-argument constructor starts an
 * outgoing request envelope, and the setters add fields to it. The second constructor parses a
 * response text into the same object and checks its status. A status of "1003" or "1004" wipes the
 * stored session and opens LoginActivity before any getter is called. toString serializes whatever
 * the object holds.
 */
package com.calnoren.solos.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.util.PrefUtil;

import java.util.Map;

public class BaseModel {

	private final String TAG = BaseModel.class.getSimpleName();
	/**
	 * The setters write into this object, and the getters and toString read from it, for both
	 * requests and responses.
	 */
	private JSONObject _model = new JSONObject();
	private Context mContext;
	
	/**
	 * Config.TOKEN is read once, here, so a token that changes afterwards must be written with
	 * setToken.
	 */
	public BaseModel() {
		_model.put("app_key", "YOUR_APP_KEY");
		_model.put("app_secret", "YOUR_APP_SECRET");
		_model.put("access_token", Config.TOKEN);
	}
	
	/**
	 * The context must be non-null whenever the response can carry 1003 or 1004, because it is
	 * used to clear preferences and start the login screen.
	 */
	public BaseModel(String model, Context context) {
		mContext = context;
		try {
			// If the text is empty or cannot be parsed, the model falls back to an empty object, so
			// getStatusCode and getMessage return null instead of throwing.
			_model = JSON.parseObject(model, JSONObject.class);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		if (_model == null) {
			_model = new JSONObject();
		}
		String statusCode = getStatusCode();
		// token invalid or expired: clear the session and go back to login
		if ("1003".equals(statusCode) 
				|| "1004".equals(statusCode) ) {
			Config.TOKEN = "";
			Config.USER_INFO = null;
			PrefUtil.getInstance(mContext.getApplicationContext()).put("user_info", "");
			Intent intent = new Intent(mContext, LoginActivity.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
			// When the caller is an Activity, it is finished so it leaves the back stack once
			// login opens.
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		}
	}
	
	public void setToken(String token) {
		_model.put("access_token", token);
	}
	
	public void setMethod(String method) {
		_model.put("method", method);
	}
	
	/**
	 * The map is wrapped in a JSONObject, so it is sent as a nested object under "data".
	 */
	public void setData(Map data) {
		_model.put("data", new JSONObject(data));
	}
	
	public void setData(JSONObject data) {
		_model.put("data", data);
	}
	
	public void setPageSize(int pageSize) {
		_model.put("page_size", pageSize);
	}
	public void setPageNo(int pageNo) {
		_model.put("page_no", pageNo);
	}
	/**
	 * Converts the "data" value to text and parses that text as cls. Only an exception switches to
	 * the fallback, which returns a new default instance of cls, or null when cls cannot be
	 * instantiated that way.
	 */
	public <T> T getData(Class<T> cls) {
		Object t = null;
		try {
			Object data = _model.get("data");
			String dataStr = JSON.toJSONString(data);
			t = JSON.parseObject(dataStr, cls);
			
		} catch (Exception e) {
			try {
				t = cls.newInstance();
			} catch (InstantiationException e1) {
				Log.e(TAG, e1.getMessage());
			} catch (IllegalAccessException e1) {
				Log.e(TAG, e1.getMessage());
			}
			
		}
		return (T) t;
	}
	
	/**
	 * The status is read as a string, so codes are compared as text, for example "1003".
	 */
	public String getStatusCode() {
		return _model.getString("status");
	}
	public String getMessage() {
		return _model.getString("message");
	}
	
	@Override
	public String toString() {
		return _model.toString();
	}
}
