// Stand-in for the chat demo app's SDK helper: only isLogined, which the launcher asks to skip the chat sign-in.
package com.easemob.chatuidemo;

import android.text.TextUtils;

public class DemoHXSDKHelper {

	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** Signed in to chat once a sign-in has saved the user name and password (logout clears them). */
	public boolean isLogined() {
		DemoApplication app = DemoApplication.getInstance();
		return !TextUtils.isEmpty(app.getUserName()) && !TextUtils.isEmpty(app.getPassword());
	}
}
