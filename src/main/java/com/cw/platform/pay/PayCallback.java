package com.cw.platform.pay;

/**
 * Result of a card order sent to a gateway: an Integer gateway code or a SubmitResult, or an error.
 */
public interface PayCallback {

    void onResult(Object result);

    void onError(int code, String msg);

}
