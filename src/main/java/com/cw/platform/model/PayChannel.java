/*
 * Maps the typeid of a card payment channel in an order reply to a constant, and falls back to
 * other.
 */
package com.cw.platform.model;

/**
 * 下单应答中的卡类支付通道（typeid）。
 */
public enum PayChannel {
    yeepay("1"), shenzhoufu("2"), other("");

    private final String code;

    private PayChannel(String code) {
        this.code = code;
    }

    /**
     * 未知或空的代码返回 other，从不返回 null（调用方直接 switch）。
     */
    public static PayChannel fromCode(String code) {
        for (PayChannel channel : values()) {
            // Skips other, so only the codes "1" and "2" match. Null and any other input return
            // other, because "1".equals(null) is false.
            if (channel != other && channel.code.equals(code)) {
                return channel;
            }
        }
        return other;
    }
}
