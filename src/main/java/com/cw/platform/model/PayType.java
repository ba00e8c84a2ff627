/*
 * Payment methods, each with its numeric typeid and a Chinese display name. fromType finds the
 * constant for a typeid, and getDisplayName turns a constant, or null, into text.
 */
package com.cw.platform.model;

/**
 * 支付方式。type 即服务器 paytypelist 中的 typeid。
 */
public enum PayType {
    alipay(1, "支付宝"),
    tenpay(2, "财付通"),
    cmcc(3, "移动充值卡"),
    ctcc(4, "电信充值卡"),
    cucc(5, "联通充值卡"),
    jcard(6, "骏网一卡通"),
    unionpay(7, "银联支付"),
    savecard(8, "储蓄卡"),
    creditcard(9, "信用卡"),
    mycard(10, "MyCard"),
    mycardPayCard(11, "MyCard点卡"),
    msgPaycharge(12, "短信充值"),
    phonePaycharge(13, "话费充值"),
    mo9(14, "先玩后付"),
    manualcharge(15, "人工充值");

    private final int type;
    private final String displayName;

    private PayType(int type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    /**
     * 未知的 typeid 返回 null（列表只收已知的方式）。
     */
    public static PayType fromType(int type) {
        // A linear scan over the constants; typeid 10, for example, returns mycard, and an id
        // outside 1-15 returns null.
        for (PayType payType : values()) {
            if (payType.type == type) {
                return payType;
            }
        }
        return null;
    }

    /**
     * Accepts null, as fromType returns for an unknown id, and gives "" in that case.
     */
    public static String getDisplayName(PayType payType) {
        return payType == null ? "" : payType.displayName;
    }
}
