package com.solravo.sdk.open;

/**
 * Result of an SDK call that ends later, e.g. the exit popup being closed.
 */
public interface CallbackListener {
	void callback(int resultCode, String resultMsg);
}
