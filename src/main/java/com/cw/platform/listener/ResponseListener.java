package com.cw.platform.listener;

/**
 * Handlers in this package URL-decode chunkAsString and ignore responseObject.
 */
public interface ResponseListener {

	public void onSuccess(String chunkAsString, Object responseObject);

	public void onError(int statusCode, Exception exeption);

}
