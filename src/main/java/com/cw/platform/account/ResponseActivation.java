package com.cw.platform.account;

/**
 * 激活应答，key 为服务器下发的激活码。
 */
public class ResponseActivation extends BaseResponse {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
