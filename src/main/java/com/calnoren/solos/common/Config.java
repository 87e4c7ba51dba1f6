package com.calnoren.solos.common;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.util.PrefUtil;
import com.calnoren.solos.util.StringUtil;

/**
 * Session and screen values shared by the whole app. USER_INFO is the user record the server
 * returned at login or register, and is saved as JSON under the pref "user_info".
 */
public class Config {

	public static String TOKEN = "";

	/**
	 * Null until login and again after logout.
	 */
	public static JSONObject USER_INFO;

	// Starts at the system density; LauncherFragment sets it from its own resources.
	public static float SCALE = Resources.getSystem().getDisplayMetrics().density;

	public static String getUserId() {
		return get("CUserId");
	}

	public static String getNickName() {
		return get("CNickName");
	}

	public static String getPhoto() {
		return get("CImgUrl");
	}

	/**
	 * Updates the nickname in USER_INFO and in the saved "user_info".
	 */
	public static void setNickName(Context context, String nickName) {
		// With no user loaded nothing is changed or saved.
		if (USER_INFO == null) {
			return;
		}
		USER_INFO.put("CNickName", nickName);
		// The whole record is written again, so the saved JSON matches the one in memory.
		PrefUtil.getInstance(context).put("user_info", USER_INFO.toJSONString());
	}

	// After logout or an expired token USER_INFO is null, and every value reads as "".
	private static String get(String key) {
		return USER_INFO == null ? "" : StringUtil.valueOf(USER_INFO.getString(key));
	}
}
