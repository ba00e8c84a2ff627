/*
 * Receives either the parsed response object or an error code and message.
 */
package com.cw.platform.listener;

import com.cw.platform.account.BaseResponse;

public interface ResultCallback {

    void onError(int code, String message);

    void onSuccess(BaseResponse result);

}
