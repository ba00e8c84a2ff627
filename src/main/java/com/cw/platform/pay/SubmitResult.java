package com.cw.platform.pay;

/**
 * What the Yeepay gateway answered for a card order; toString() is sent to the platform server.
 */
public class SubmitResult {
    private final String orderNum;
    private final int code;
    private final String message;

    public SubmitResult(String orderNum, int code, String message) {
        this.orderNum = orderNum;
        this.code = code;
        this.message = message;
    }

    public String getOrderNum() {
        return orderNum;
    }

    @Override
    public String toString() {
        return "ordernum=" + orderNum + "&code=" + code + "&msg=" + message;
    }
}
