package com.cw.platform.account;

/**
 * 所有应答的基类：status（200 为成功）、错误码与错误信息。
 */
public class BaseResponse {
    private int status;
    private int error;
    private String errorMsg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
