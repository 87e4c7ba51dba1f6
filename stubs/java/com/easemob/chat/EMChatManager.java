// Stand-in for the chat SDK's chat manager (the chat SDK is served by no registry): only the members the app calls.
// There is no chat server behind it: signing in is a plain stand-in that always succeeds.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Answers onSuccess at once, on the caller's thread: the callers touch their views in onSuccess
	 * without going through runOnUiThread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		callback.onSuccess();
	}

	/** No conversations are kept, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** There is no server-side profile to update; the nick is accepted as is. */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}
}
