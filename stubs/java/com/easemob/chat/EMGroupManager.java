// Stand-in for the chat SDK's group manager (the chat SDK is served by no registry): only the members the app calls.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** No chat groups are kept, so there is nothing to load. */
	public void loadAllGroups() {
	}
}
