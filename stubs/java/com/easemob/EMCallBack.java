// Stand-in for the chat SDK's callback interface (the chat SDK is served by no registry): only what the app implements.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
