package com.cw.platform.util;

import com.cw.platform.util.ResourceIds.StringRes;

/**
 * Error codes passed to ResultCallback.onError, each with its message (string resource).
 * Codes the platform server sends as "error" (with status != 200): 100001 server error,
 * 100002 server busy, 100003 service busy, 100004 app sign check failed, 200002 wrong password,
 * 200006 iAround token expired (re-authorise; IAroundApi.TOKEN_INVALID),
 * 300001 pay type closed. Negative codes arise on the client only.
 */
public final class ErrorCodes {

    public static final int ERROR_NETWORK = -1;
    public static final int PARSE_ERROR = -2;
    /** The caller shows no message for this code. */
    public static final int SILENT_ERROR = -3;

    public static final int ERROR_SERVER = 100001;
    public static final int ERROR_SERVER_BUSY = 100002;
    public static final int ERROR_SERVICE_BUSY = 100003;
    public static final int ERROR_AUTH_FAIL = 100004;
    public static final int WRONG_PASSWORD = 200002;
    /** Message has one %s: the pay type's name. */
    public static final int PAY_TYPE_ERROR = 300001;

    /** The string resource id of the code's message (ResourceIds must be loaded). */
    public static Integer getMessageId(int code) {
        switch (code) {
        case ERROR_NETWORK:
            return StringRes.errorNetwork;
        case PARSE_ERROR:
            return StringRes.errorParse;
        case ERROR_SERVER:
            return StringRes.errorServer;
        case ERROR_SERVER_BUSY:
            return StringRes.errorServerBusy;
        case ERROR_SERVICE_BUSY:
            return StringRes.errorServiceBusy;
        case ERROR_AUTH_FAIL:
            return StringRes.errorAuthFail;
        case WRONG_PASSWORD:
            return StringRes.errorWrongPassword;
        case PAY_TYPE_ERROR:
            return StringRes.errorPayType;
        default:
            return StringRes.errorUnknown;
        }
    }

    public static String getMessage(int code) {
        int id = getMessageId(code);
        if (ResourceIds.appContext == null || id == 0) {
            return "error " + code;
        }
        return ResourceIds.appContext.getString(id) + " (" + code + ")";
    }
}
