// Stand-in for the chat demo app's application class (the manifest's android:name): only what the app and the
// other chat stand-ins call. The chat user name and password are kept in SharedPreferences, the contacts in UserDao.
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.Map;

public class DemoApplication extends Application {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";

	private static DemoApplication instance;

	/** The current user's chat nick; read with trim(), so never null. */
	public static String currentUserNick = "";

	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("chat_user", Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return getPrefs().getString(PREF_USERNAME, null);
	}

	public void setUserName(String username) {
		getPrefs().edit().putString(PREF_USERNAME, username).commit();
	}

	public String getPassword() {
		return getPrefs().getString(PREF_PASSWORD, null);
	}

	public void setPassword(String password) {
		getPrefs().edit().putString(PREF_PASSWORD, password).commit();
	}

	/** The contacts held in memory; when none are held they are read from the database. */
	public Map<String, User> getContactList() {
		if (contactList == null || contactList.isEmpty()) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** Ends the chat sign-in: forgets the user name, password and contacts, then answers the callback if any. */
	public void logout(EMCallBack callback) {
		setUserName(null);
		setPassword(null);
		contactList = null;
		new UserDao(this).saveContactList(new ArrayList<User>());
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
