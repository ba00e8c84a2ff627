package com.cw.platform.listener;

/**
 * Handlers in this package URL-decode body and ignore tag.
 */
public interface ResponseListener {

	public void onSuccess(String body, Object tag);

	public void onError(int errorCode, Exception exception);

}
