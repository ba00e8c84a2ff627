package com.solravo.sdk.push;

/**
 * Answer of SdkManager.requestPush on the main thread; null when the server has nothing to push.
 */
public interface PushListener {
	void onPush(PushItem push);
}
